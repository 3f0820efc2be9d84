<#-- Start page (standard). Model: TemplateServlet base model (open* links, STATIC_FILE_URL, appVersion,
     whats_new_alert, version12, firstname/account_id on version 12) and auto_play from HomeEditorServlet.
     Browser functions of the HOME page: _openEditor, _refreshfeeds, _whatsNew, _openFeed, _openUrl, openExternal. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Home</title>
<style>
body { font-family: sans-serif; margin: 16px; color: #222; }
a { color: #1a5e9a; }
h1 { font-size: 20px; }
h2 { font-size: 16px; margin-top: 20px; }
.nav a { margin-right: 14px; }
.notice { background: #fff6d5; padding: 8px; margin: 8px 0; }
#feeds li { margin: 6px 0; }
#feeds img { max-width: 120px; max-height: 90px; vertical-align: middle; margin-right: 8px; }
</style>
<script>
function call(name) {
  var f = window[name];
  if (typeof f !== "function") { return null; }
  return f.apply(window, Array.prototype.slice.call(arguments, 1));
}
function openFeedLink(url) {
  call("_openUrl", url);
}
function showFeeds() {
  var list = document.getElementById("feeds");
  var req = new XMLHttpRequest();
  req.open("GET", "${STATIC_FILE_URL}/data/feeds/feeds.json?src=ws", true);
  req.onload = function () {
    var items = [];
    try { items = JSON.parse(req.responseText).feedItems || []; } catch (e) { items = []; }
    list.innerHTML = "";
    if (items.length === 0) {
      list.innerHTML = "<li>No recipe feeds yet. Use Refresh to fetch them.</li>";
      return;
    }
    for (var i = 0; i < items.length; i++) {
      var item = items[i];
      var li = document.createElement("li");
      if (item.imageUrl) {
        var img = document.createElement("img");
        img.src = item.imageUrl;
        li.appendChild(img);
      }
      var a = document.createElement("a");
      a.href = "#";
      a.textContent = item.title || item.sourceUrl;
      a.setAttribute("data-link", item.sourceUrl);
      a.onclick = function () { openFeedLink(this.getAttribute("data-link")); return false; };
      li.appendChild(a);
      list.appendChild(li);
    }
  };
  req.onerror = function () { list.innerHTML = "<li>No recipe feeds yet. Use Refresh to fetch them.</li>"; };
  req.send();
}
function refreshFeeds() {
  call("_refreshfeeds");
  showFeeds();
}
function searchLibrary() {
  var terms = document.getElementById("localterms").value;
  location.href = "${opensearch}?action=library&search_terms=" + encodeURIComponent(terms);
  return false;
}
function searchInternet() {
  var terms = document.getElementById("webterms").value;
  location.href = "${opensearchresults}?search_terms=" + encodeURIComponent(terms);
  return false;
}
function whatsNew() {
  call("_whatsNew");
  location.href = "${openwhatsnew}";
  return false;
}
</script>
</head>
<body onload="showFeeds()">
<h1>Welcome<#if firstname?? && firstname?has_content>, ${firstname?html}</#if></h1>
<#if whats_new_alert?? && whats_new_alert>
<p class="notice">This program was updated. <a href="${openwhatsnew}" onclick="return whatsNew()">See what's new</a></p>
</#if>
<p class="nav">
<a href="${openlibrary}">Cookbook Library</a>
<a href="http://localhost:5918/opencategoryhome">Categories</a>
<a href="${openmenuhome}">Menus</a>
</p>
<h2>Search my recipes</h2>
<form onsubmit="return searchLibrary()">
<input id="localterms" type="text" size="30"> <input type="submit" value="Search">
</form>
<h2>Search recipes on the internet</h2>
<form onsubmit="return searchInternet()">
<input id="webterms" type="text" size="30"> <input type="submit" value="Search">
</form>
<h2>Recipe feeds</h2>
<p><a href="#" onclick="refreshFeeds(); return false;">Refresh</a> &middot;
<a href="#" onclick="call('_openFeed'); return false;">Choose feeds</a></p>
<ul id="feeds"></ul>
<h2>More</h2>
<p class="nav">
<a href="${openwhatsnew}" onclick="return whatsNew()">What's new</a>
<a href="${opennewsletter}">Newsletter</a>
<a href="${opensupport}">Support</a>
</p>
<p>Version ${appVersion}</p>
</body>
</html>
