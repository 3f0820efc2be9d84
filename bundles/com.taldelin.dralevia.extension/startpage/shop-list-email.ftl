<#-- Shopping list sent by e-mail (RecipeExporter.buildShoppingListMessage; bundle startpage/shop-list-email.ftl).
     Model: obj (the editor's ShoppingList), message (the sender's note), items (obj.items). -->
<html>
<body style="font-family: sans-serif">
<#if message?? && message?has_content><p>${message?html}</p></#if>
<h2>${(obj.title!"Shopping List")?html}</h2>
<table cellpadding="3">
<#list items![] as item>
<#if item.header><tr><th colspan="2" align="left">${(item.itemName!"")?html}</th></tr>
<#elseif item.subHeader><tr><td colspan="2"><b>${(item.itemName!"")?html}</b></td></tr>
<#else><tr><td>${(item.measure!"")?html}</td><td>${(item.itemName!"")?html}</td></tr>
</#if>
</#list>
</table>
</body>
</html>
