<#-- Nutrition facts of a recipe (NutritionFactsEditorServlet, /nutrition; bundle startpage/nutrition.ftl via NutritionPage). Model: base model + obj (ShoppingList: title, servings, singleServe, dailyVal of NutritionDailyVaue). Browser functions: _refreshNutrition, _action. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Nutrition Facts</title>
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
<#if obj??>
<h1>Nutrition Facts<#if obj.title?? && obj.title?has_content>: ${obj.title?html}</#if></h1>
<#if obj.servings?? && obj.servings?has_content><p class="note">Servings: ${obj.servings?html}</p></#if>
<#if obj.singleServe?? && obj.singleServe?has_content><p class="note">Serving size: ${obj.singleServe?html}</p></#if>
<p class="nav"><a href="#" onclick="call('_refreshNutrition'); location.reload(); return false;">Refresh</a>
<a href="#" onclick="call('_action', 'SETTINGS'); return false;">Settings</a></p>
<table cellpadding="3" border="1" style="border-collapse: collapse">
<tr><th align="left">Nutrient</th><th>Amount per serving</th><th>% Daily value</th></tr>
<#list obj.dailyVal![] as v>
<tr><td>${(v.name!"")?replace("_", " ")?lower_case?cap_first?html}</td><td align="right">${(v.amtPerServing!"")?html}</td><td align="right">${(v.dailyVal!"")?html}</td></tr>
</#list>
</table>
<#else>
<p class="note">There is nothing to show.</p>
</#if>
</body>
</html>
