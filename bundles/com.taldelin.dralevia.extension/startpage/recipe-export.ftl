<#-- Recipe exported as an HTML file (ExportCCRhtml.writeRecipeHtml; bundle startpage/recipe-export.ftl).
     Model: obj (the Recipe; instructions already HTML), prepTimeformatted and cookTimeformatted (ISO 8601
     durations), imageurl (the saved image file, "" without one), useAbbreviation ("true"/"false"), calories. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${(obj.title!"")?html}</title>
<style>body { font-family: sans-serif; margin: 16px; } img { max-width: 320px; }</style>
</head>
<body>
<h1>${(obj.title!"")?html}</h1>
<#if imageurl?has_content><p><img src="${imageurl}" alt=""></p></#if>
<#if obj.description?? && obj.description?has_content><p>${obj.description?html}</p></#if>
<p>
<#if obj.serves??>Serves: ${obj.serves}<br></#if>
<#if obj.yield?? && obj.yield?has_content>Yield: ${obj.yield?html}<br></#if>
<#if prepTimeformatted?has_content>Preparation time: <time datetime="${prepTimeformatted}">${(obj.prepTimeString!prepTimeformatted)?html}</time><br></#if>
<#if cookTimeformatted?has_content>Cooking time: <time datetime="${cookTimeformatted}">${(obj.cookTimeString!cookTimeformatted)?html}</time><br></#if>
Calories per serving: ${calories?string("0")}
</p>
<h2>Ingredients</h2>
<ul>
<#list obj.ingredients![] as i>
<li><#if i.amount??>${(i.amount.quantityString)!""} <#if i.amount.unit??><#if useAbbreviation == "true" && i.amount.unit.abbreviation?? && i.amount.unit.abbreviation?has_content>${i.amount.unit.abbreviation?html}<#else>${(i.amount.unit.name!"")?html}</#if></#if></#if>
${(i.preQualifier!"")?html} <#if i.food??>${(i.food.name!"")?html}</#if> ${(i.postQualifier!"")?html}</li>
</#list>
</ul>
<h2>Directions</h2>
<p>${obj.instructions!""}</p>
</body>
</html>
