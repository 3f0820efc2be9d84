<#-- Shopping list (ShoppingListEditorServlet, /shop-list; extension bundle startpage/shop-list.ftl via ShopListBuilder). Model: base model + obj (the editor's ShoppingList: title, servings, items of ShoppingListItem). Browser functions of the SHOPPING page: _refreshShoppingList, _action("SETTINGS"/"SYNC"), _getShowItemCost, _openEditor. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Shopping List</title>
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
<script>
function showCost() {
  var show = call("_getShowItemCost");
  var cells = document.querySelectorAll(".cost");
  for (var i = 0; i < cells.length; i++) { cells[i].style.display = show ? "" : "none"; }
}
window.onload = showCost;
</script>
<#if obj??>
<h1>${(obj.title!"Shopping List")?html}</h1>
<#if obj.servings?? && obj.servings?has_content><p class="note">Servings: ${obj.servings?html}</p></#if>
<p class="nav"><a href="#" onclick="call('_refreshShoppingList'); location.reload(); return false;">Refresh</a>
<a href="#" onclick="call('_action', 'SETTINGS'); return false;">Settings</a>
<a href="#" onclick="call('_action', 'SYNC'); return false;">Sync</a></p>
<table cellpadding="3">
<#list obj.items![] as item>
<#if item.header><tr><th colspan="4" align="left">${(item.itemName!"")?html}</th></tr>
<#elseif item.subHeader><tr><td colspan="4"><b>${(item.itemName!"")?html}</b></td></tr>
<#else><tr><td><#if item.haveit>&#10003;</#if></td><td>${(item.measure!"")?html}</td><td>${(item.itemName!"")?html}</td><td class="cost">${(item.price!"")?html}</td></tr>
</#if>
</#list>
</table>
<#else>
<p class="note">There is no shopping list open.</p>
</#if>
</body>
</html>
