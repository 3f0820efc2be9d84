<#-- Cookbook page, list layout (theme template cookbook.ftl, rendered by CookBookEditorServlet through CookBookPage). Model: base model + obj (CookBook), chapters (chapter folders), imageurl, videourl, THEME_URL, THEME_ID. Chapters open through _openEditor(6, id). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Cookbook</title>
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
<#if imageurl?? && imageurl?has_content><p><img class="photo" src="${imageurl}" alt=""></p></#if>
<#if videourl?? && videourl?has_content><p><video src="${videourl}" controls width="320"></video></p></#if>
<#if obj.description?has_content><p>${obj.description}</p></#if>
<ul>
<#list chapters as chapter>
<li><a href="#" onclick="call('_openEditor', 6, '${(chapter.id?c)!}'); return false;">${(chapter.title!"")?html}</a></li>
</#list>
</ul>
</body>
</html>
