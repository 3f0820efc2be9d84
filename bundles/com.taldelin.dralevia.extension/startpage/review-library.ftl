<#-- Store page (ReviewMyLibraryEditorServlet, /review-library; bundle startpage/review-library.ftl via ReviewLibraryBuilder). Model: base model + items (BookInfo of the book list), books (sample BookInfo), plugins and myplugins (PluginInfo), themes and mythemes (ThemeInfo), credits, oneclick, search_command. Browser functions (EditorManager.openReviewLibrary): _purchaseCookbook, _oneClickBuyCookbook, _purchaseTheme, _oneClickBuyTheme, _purchasePlugin, externalCookbookDownload, _reDownloadCookbook. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Get More Cookbooks</title>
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
<h1>Get More Cookbooks</h1>
<#if credits gt 0><p class="note">You have ${credits} cookbook credits.</p></#if>
<h2>Cookbooks</h2>
<#if items?size == 0><p class="note">The cookbook list could not be loaded.</p></#if>
<ul>
<#list items as book>
<li><#if book.image?? && book.image?has_content><img class="thumb" src="${book.image}" alt=""></#if>
<b>${(book.bookName!"")?html}</b> ${(book.price!"")?html}
<#if oneclick>
<a href="#" onclick="call('_oneClickBuyCookbook', '${(book.bookName!"")?js_string?html}', '${(book.productUuid!"")?js_string?html}', '${(book.price!"")?js_string?html}', '${(credits gt 0)?string("true", "false")}'); return false;">Buy</a>
<#else>
<a href="#" onclick="call('_purchaseCookbook', '${(book.bookName!"")?js_string?html}', '${(book.downloadUrl!"")?js_string?html}', '${(book.price!"")?js_string?html}'); return false;">Buy</a>
</#if>
<a href="#" onclick="call('_reDownloadCookbook', '${(book.bookName!"")?js_string?html}', '${(book.downloadUrl!"")?js_string?html}'); return false;">Download again</a></li>
</#list>
</ul>
<h2>Free sample cookbooks</h2>
<ul>
<#list books as book>
<li><b>${(book.bookName!"")?html}</b>
<a href="#" onclick="call('externalCookbookDownload', '${(book.bookName!"")?js_string?html}', '${(book.downloadUrl!"")?js_string?html}'); return false;">Download</a></li>
</#list>
</ul>
<h2>Themes</h2>
<ul>
<#list themes as theme>
<li><#if theme.image?? && theme.image?has_content><img class="thumb" src="${theme.image}" alt=""></#if>
<b>${(theme.themeName!"")?html}</b> ${(theme.price!"")?html}
<a href="#" onclick="call('_purchaseTheme', '${(theme.themeName!"")?js_string?html}', '${(theme.downloadUrl!"")?js_string?html}', '${(theme.price!"")?js_string?html}', 'false'); return false;">Buy</a></li>
</#list>
</ul>
<#if mythemes?size gt 0>
<h2>My themes</h2>
<ul><#list mythemes as theme><li>${(theme.themeName!"")?html}</li></#list></ul>
</#if>
<h2>Plugins</h2>
<ul>
<#list plugins as plugin>
<li><#if plugin.image?? && plugin.image?has_content><img class="thumb" src="${plugin.image}" alt=""></#if>
<b>${(plugin.pluginName!"")?html}</b> ${(plugin.price!"")?html}
<a href="#" onclick="call('_purchasePlugin', '${(plugin.pluginName!"")?js_string?html}', '${(plugin.url!"")?js_string?html}', '${(plugin.price!"")?js_string?html}', 'false'); return false;">Buy</a></li>
</#list>
</ul>
<#if myplugins?size gt 0>
<h2>My plugins</h2>
<ul><#list myplugins as plugin><li>${(plugin.pluginName!"")?html}</li></#list></ul>
</#if>
<p class="note">${(search_command!"")?html}</p>
</body>
</html>
