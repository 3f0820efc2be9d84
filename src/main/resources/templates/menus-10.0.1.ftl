<#-- Menus (MenuHomeEditorServlet, /menuhome-editor and /openmenuhome). Model: base model + menus (MenuListPage: every Menu). Menus open through _openEditor(11, id). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Menus</title>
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
<h1>Menus</h1>
<#if menus?size == 0>
<p class="note">There are no menus yet.</p>
<#else>
<ul>
<#list menus as menu>
<li><a href="${openmenu}${(menu.id?c)!}" onclick="call('_openEditor', 11, '${(menu.id?c)!}'); return false;">${(menu.title!"")?html}</a>
<#if menu.description?? && menu.description?has_content><br><span class="note">${menu.description?html}</span></#if></li>
</#list>
</ul>
</#if>
</body>
</html>
