<#-- What's new (WhatsNewEditorServlet, /whatsnew and /openwhatsnew). Model: base model + oldversion (whether the files of the earlier version were kept). -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>What's New</title>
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
<h1>What's new in version ${appVersion}</h1>
<ul>
<li>Kitchen view: cook from a full-screen view of a cookbook, chapter or recipe.</li>
<li>Snip-It: copy a recipe's name, ingredients and directions from a web page or a scan into a new recipe.</li>
<li>Cloud account: keep your recipes in sync between computers.</li>
<li>Color schemes and recipe themes.</li>
</ul>
<#if oldversion?? && oldversion>
<p class="note">The files of your earlier version were kept.</p>
</#if>
<p><a href="${openhomeurl}">Back to Home</a></p>
</body>
</html>
