<#-- One category (CategoryEditorServlet, /category-editor?cid=). Model: base model + cid, title, categories, recipes (RecipeDescriptor list), obj (Category), imageurl (CategoryPage). Recipes open through _openEditor(7, id, "view"), other categories through _openEditor(9, id). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Category</title>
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
<h1>${(title!"")?html}</h1>
<#if imageurl?? && imageurl?has_content><p><img class="photo" src="${imageurl}" alt=""></p></#if>
<#if obj.description?has_content><p>${obj.description?html}</p></#if>
<#if recipes?size == 0>
<p class="note">No recipes are in this category.</p>
<#else>
<ul>
<#list recipes as recipe>
<li><a href="${openrecipe}${(recipe.id?c)!}" onclick="call('_openEditor', 7, '${(recipe.id?c)!}', 'view'); return false;">${(recipe.title!"")?html}</a></li>
</#list>
</ul>
</#if>
<h2>Other categories</h2>
<p class="nav"><#list categories as category><a href="#" onclick="call('_openEditor', 9, '${(category.id?c)!}'); return false;">${(category.title!"")?html}</a> </#list></p>
<#else>
<p class="note">Choose a category.</p>
</#if>
</body>
</html>
