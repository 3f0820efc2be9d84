<#-- Chapter page, list layout (theme template chapter.ftl, rendered by ChapterEditorServlet through ChapterPage). Model: as chapter-13.0.0.ftl plus imageurl, videourl, THEME_URL, THEME_ID. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Chapter</title>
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
<h1>${(obj.title!"")?html}</h1>
<#if book?? && book?has_content><p class="note">${book?html}</p></#if>
<#if imageurl?? && imageurl?has_content><p><img class="photo" src="${imageurl}" alt=""></p></#if>
<#if videourl?? && videourl?has_content><p><video src="${videourl}" controls width="320"></video></p></#if>
<#if obj.description?has_content><p>${obj.description}</p></#if>
<#if recipes?size == 0>
<p class="note">This chapter has no recipes yet.</p>
<#else>
<ul>
<#list recipes as recipe>
<li><img class="thumb" src="http://localhost:5918/getResizedImage?rid=${(recipe.id?c)!}&amp;entity=4&amp;w=90&amp;h=90&amp;d=false" alt="">
<a href="${openrecipe}${(recipe.id?c)!}" onclick="call('_openEditor', 7, '${(recipe.id?c)!}', 'view'); return false;">${(recipe.title!"")?html}</a>
<#if recipe.description?has_content><br><span class="note">${recipe.description?html}</span></#if></li>
</#list>
</ul>
</#if>
<#else>
<p class="note">This chapter is not open.</p>
</#if>
</body>
</html>
