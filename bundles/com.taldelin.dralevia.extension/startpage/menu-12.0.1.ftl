<#-- One menu (MenuEditorServlet, /menu-editor?mid= and /openmenu?mid=; bundle startpage/menu-12.0.1.ftl via MenuPage). Model: base model + obj (the Menu) and items (the menu tree's days: MenuTreeParent nodes with name, img, recipe, recipeid and children, day -> meal -> recipes and foods). Recipes open through _openEditor(7, id, "view"). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Menu</title>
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
<#if obj??>
<h1>${(obj.title!"Menu")?html}</h1>
<#if obj.description?? && obj.description?has_content><p>${obj.description?html}</p></#if>
<#macro nodes list>
<ul>
<#list list as child>
<li><#if child.img?? && child.img?has_content><img class="thumb" src="${child.img}" alt=""></#if>
<#if child.recipe><a href="${openrecipe}${child.recipeid?c}" onclick="call('_openEditor', 7, '${child.recipeid?c}', 'view'); return false;">${(child.name!"")?html}</a><#else>${(child.name!"")?html}</#if>
<#if child.children?has_content><@nodes child.children/></#if></li>
</#list>
</ul>
</#macro>
<#list items as day>
<h2>${(day.name!"")?html}</h2>
<@nodes day.children/>
</#list>
<#else>
<p class="note">There is no menu open.</p>
</#if>
</body>
</html>
