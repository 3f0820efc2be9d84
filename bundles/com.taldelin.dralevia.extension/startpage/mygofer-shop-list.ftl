<#-- Shopping list for the mygofer store (MyGoferShoppingListServlet, /mygofer-shop-list; bundle startpage/mygofer-shop-list.ftl via MygoferShopListPage). Model: base model + obj (ShoppingList; items carry prefproduct/products of SLI). The cart is opened through _shopmygofer(partNumbers, quantities, "MYGOFER"). -->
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
<p class="note">Products are from the store; choose one for each item, then add them to your cart.</p>
<table cellpadding="3">
<#list obj.items![] as item>
<#if item.header || item.subHeader>
<#if item.header><tr><th colspan="4" align="left">${(item.itemName!"")?html}</th></tr>
<#elseif item.subHeader><tr><td colspan="4"><b>${(item.itemName!"")?html}</b></td></tr>
<#else><tr><td><#if item.haveit>&#10003;</#if></td><td>${(item.measure!"")?html}</td><td>${(item.itemName!"")?html}</td><td class="cost">${(item.price!"")?html}</td></tr>
</#if>
<#else>
<tr><td>${(item.measure!"")?html}</td><td>${(item.itemName!"")?html}</td>
<td><#if item.prefproduct??><span class="part" data-part="${(item.prefproduct.partNumber!"")?html}" data-item="${(item.prefproduct.itemNumber!"")?html}">${(item.prefproduct.displayName!"")?html}</span><#else><span class="note">no product chosen</span></#if></td>
<td class="cost">${(item.price!"")?html}</td></tr>
</#if>
</#list>
</table>
<p><a href="#" onclick="addToCart(); return false;">Add to cart</a></p>
<script>
function addToCart() {
  var parts = document.querySelectorAll(".part");
  var numbers = [];
  var quantities = [];
  for (var i = 0; i < parts.length; i++) {
    numbers.push(parts[i].getAttribute("data-part"));
    quantities.push("1");
  }
  if (numbers.length > 0) { call("_shopmygofer", numbers.join(","), quantities.join(","), "MYGOFER"); }
}
</script>
<#else>
<p class="note">There is no shopping list open.</p>
</#if>
</body>
</html>
