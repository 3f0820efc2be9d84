<#-- Internet search results (origin INTERNET_SEARCH). Model: base model + searchResultsUrl (SearchResultsPage: the answer of the recipe search service for search_terms, or "Search Failed."). Results are shown from that answer: a list of objects, or an object holding one, each with a title/name and url/link. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Internet Search</title>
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
<h1>Internet Search</h1>
<ul id="results"></ul>
<script>
(function () {
  var text = "${(searchResultsUrl!"")?js_string}";
  var list = document.getElementById("results");
  var data = null;
  try { data = JSON.parse(text); } catch (e) { data = null; }
  var items = null;
  if (data instanceof Array) {
    items = data;
  } else if (data && typeof data === "object") {
    for (var k in data) { if (data[k] instanceof Array) { items = data[k]; break; } }
  }
  if (!items) {
    var li = document.createElement("li");
    li.textContent = text;
    list.appendChild(li);
    return;
  }
  if (items.length === 0) {
    list.innerHTML = "<li>No recipes found.</li>";
  }
  for (var i = 0; i < items.length; i++) {
    var item = items[i];
    var li = document.createElement("li");
    var a = document.createElement("a");
    a.href = item.url || item.link || "#";
    a.textContent = item.title || item.name || a.href;
    li.appendChild(a);
    list.appendChild(li);
  }
})();
</script>
<h2>Search my recipes</h2>
<form action="${opensearch}" method="get">
<input type="hidden" name="action" value="library">
<input name="search_terms" type="text" size="30"> <input type="submit" value="Search">
</form>
<h2>Search recipes on the internet</h2>
<form action="${opensearchresults}" method="get">
<input name="search_terms" type="text" size="30"> <input type="submit" value="Search">
</form>
</body>
</html>
