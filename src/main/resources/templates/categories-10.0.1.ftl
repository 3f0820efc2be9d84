<#-- Categories (CategoryHomeEditorServlet, /categoryhome-editor; origin CATEGORIES of /opencategoryhome). Model: base model + categories (CategoryListPage). Categories open through _openEditor(9, id). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Categories</title>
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
<h1>Categories</h1>
<#if categories?size == 0>
<p class="note">There are no categories yet.</p>
<#else>
<ul>
<#list categories as category>
<li><a href="#" onclick="call('_openEditor', 9, '${(category.id?c)!}'); return false;">${(category.title!"")?html}</a></li>
</#list>
</ul>
</#if>
</body>
</html>
