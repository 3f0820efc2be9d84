<#-- Smart folders (SmartFolderHomeEditorServlet, /smartfolderhome-editor). Model: base model + smartfolders (SmartFolderListBuilder). Smart folders open through _openEditor(16, id). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Smart Folders</title>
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
<h1>Smart Folders</h1>
<#if smartfolders?size == 0>
<p class="note">There are no smart folders.</p>
<#else>
<ul>
<#list smartfolders as folder>
<li><a href="#" onclick="call('_openEditor', 16, '${(folder.id?c)!}'); return false;">${(folder.title!"")?html}</a></li>
</#list>
</ul>
</#if>
</body>
</html>
