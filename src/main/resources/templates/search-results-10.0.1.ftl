<#-- Search page (origin SEARCH_RESULTS). Model: base model; local search goes to opensearch (PerformSearchServlet: search_terms, action), internet search to opensearchresults (OpenInternetSearchResultsServlet: search_terms). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Search</title>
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
<h1>Search</h1>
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
