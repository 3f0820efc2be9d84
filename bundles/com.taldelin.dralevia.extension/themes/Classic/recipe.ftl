<#-- Recipe page (theme template recipe.ftl, rendered by RecipeEditorServlet /recipe-editor?rid= and /openrecipe?rid= through RecipePageBuilder). Model: base model + obj (Recipe: instructions and description with <br> line breaks, trimmed ingredients), book, chapter, openrecipe, useAbbreviation ("true"/"false"), captureImageUrl, imageurl, videourl, soundurl, THEME_URL, THEME_ID, print. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Recipe</title>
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
<h1>${(obj.title!"")?html}</h1>
<#if chapter?? && chapter?has_content || book?? && book?has_content><p class="note">${(book!"")?html}<#if chapter?? && chapter?has_content> &middot; ${chapter?html}</#if></p></#if>
<#if imageurl?? && imageurl?has_content><p><img class="photo" src="${imageurl}" alt=""></p></#if>
<#if videourl?? && videourl?has_content><p><video src="${videourl}" controls width="320"></video></p></#if>
<#if soundurl?? && soundurl?has_content><p><audio src="${soundurl}" controls></audio></p></#if>
<#if obj.description?has_content><p>${obj.description}</p></#if>
<p>
<#if obj.serves??>Serves: ${obj.serves}<br></#if>
<#if obj.yield?? && obj.yield?has_content>Yield: ${obj.yield?html}<br></#if>
<#if obj.prepTimeString?? && obj.prepTimeString?has_content>Preparation time: ${obj.prepTimeString?html}<br></#if>
<#if obj.cookTimeString?? && obj.cookTimeString?has_content>Cooking time: ${obj.cookTimeString?html}<br></#if>
</p>
<h2>Ingredients</h2>
<ul>
<#list obj.ingredients![] as i>
<li><#if i.amount??>${(i.amount.quantityString)!""} <#if i.amount.unit??><#if useAbbreviation == "true" && i.amount.unit.abbreviation?? && i.amount.unit.abbreviation?has_content>${i.amount.unit.abbreviation?html}<#elseif ((i.amount.quantity)!0)?float gt 1 && i.amount.unit.pluralName?? && i.amount.unit.pluralName?has_content>${i.amount.unit.pluralName?html}<#else>${(i.amount.unit.name!"")?html}</#if></#if></#if>
${(i.preQualifier!"")?html} <#if i.food??>${(i.food.name!"")?html}</#if> ${(i.postQualifier!"")?html}</li>
</#list>
</ul>
<h2>Directions</h2>
<p>${obj.instructions!""}</p>
<#if print?? && print?has_content><script>window.print();</script></#if>
</body>
</html>
