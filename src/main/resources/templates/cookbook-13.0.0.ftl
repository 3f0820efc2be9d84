<#-- Cookbook page, gallery layout (CookBookEditorServlet, /cookbook-editor?bid=). Model: base model + obj (CookBook, description with <br> line breaks), chapters, wrappers (ChapterWrapper: folder, images, recipesCount), imageurl, videourl (CookBookPage). Chapters open through _openEditor(6, id). -->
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
<#if obj??>
<h1>${(obj.title!"")?html}</h1>
<#if imageurl?? && imageurl?has_content><p><img class="photo" src="${imageurl}" alt=""></p></#if>
<#if videourl?? && videourl?has_content><p><video src="${videourl}" controls width="320"></video></p></#if>
<#if obj.description?has_content><p>${obj.description}</p></#if>
<#if !wrappers?? || wrappers?size == 0>
<p class="note">This cookbook has no chapters yet.</p>
<#else>
<#list wrappers as w>
<h2><a href="#" onclick="call('_openEditor', 6, '${(w.folder.id?c)!}'); return false;">${(w.folder.title!"")?html}</a>
<span class="note">(${w.recipesCount} recipes)</span></h2>
<p><#list w.images as img><img class="thumb" src="${img}" alt=""></#list></p>
</#list>
</#if>
<#else>
<p class="note">This cookbook is not open.</p>
</#if>
</body>
</html>
