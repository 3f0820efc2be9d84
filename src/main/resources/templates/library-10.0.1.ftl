<#-- Cookbook library (CookBookLibraryEditorServlet, /cookbooklibrary-editor and /openlibrary). Model: base model + books (CookBookListPage: every CookBook). Cookbooks open through _openEditor(5, id). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Cookbook Library</title>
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
<h1>Cookbook Library</h1>
<#if books?size == 0>
<p class="note">There are no cookbooks yet.</p>
<#else>
<ul>
<#list books as book>
<li><img class="thumb" src="http://localhost:5918/getImage?rid=${(book.id?c)!}&amp;entity=1" alt="">
<a href="#" onclick="call('_openEditor', 5, '${(book.id?c)!}'); return false;">${(book.title!"")?html}</a>
<#if book.description?? && book.description?has_content><br><span class="note">${book.description?html}</span></#if></li>
</#list>
</ul>
</#if>
</body>
</html>
