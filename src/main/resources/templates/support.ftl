<#-- Support (SupportEditorServlet, /support and /opensupport). Model: base model. The support site opens in the system browser through openExternal. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Support</title>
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
<h1>Support</h1>
<p>Version ${appVersion} (${platform!""})</p>
<p>Answers to common questions and a way to contact us are on the support site:
<a href="#" onclick="call('openExternal', 'http://www.vendor.example/support.php'); return false;">http://www.vendor.example/support.php</a></p>
<p>The user's guide is in the Help menu.</p>
<p><a href="${openhomeurl}">Back to Home</a></p>
</body>
</html>
