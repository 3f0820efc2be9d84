<#-- Color scheme choice (SelectUIThemeEditorServlet, /select-ui-theme; bundle startpage/select-ui-theme.ftl via UiThemeSelectBuilder). Model: base model. _selectTheme(preset, folder) loads app_theme/<folder><preset> of the extension bundle (with one argument it switches perspective). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Color Scheme</title>
<style>
body { font-family: sans-serif; margin: 16px; color: #222; }
a { color: #1a5e9a; }
h1 { font-size: 20px; }
h2 { font-size: 16px; margin-top: 20px; }
ul { padding-left: 20px; }
li { margin: 6px 0; }
img.thumb { max-width: 120px; max-height: 90px; vertical-align: middle; margin-right: 8px; }
img.photo { max-width: 320px; }
.nav a { margin-right: 14px; }
.note { color: #666; }
</style>
<script>
function call(name) {
  var f = window[name];
  if (typeof f !== "function") { return null; }
  return f.apply(window, Array.prototype.slice.call(arguments, 1));
}
</script>
</head>
<body>
<h1>Color Scheme</h1>
<ul>
<li><a href="#" onclick="call('_selectTheme', 'grape_sorbet.epf', ''); return false;">Grape Sorbet</a></li>
</ul>
</body>
</html>
