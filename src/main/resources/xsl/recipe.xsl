<?xml version="1.0" encoding="UTF-8"?>
<!--
  Print layout of recipes (recipe.xml, recipes.xml): turns a dvo-print-job document into an XHTML
  page that the PDF renderer lays out, one recipe per page.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="xsl">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/dvo-print-job">
    <html>
      <head>
        <title>Recipes</title>
        <style type="text/css">
          @page { size: letter; margin: 0.75in; }
          body { font-family: serif; font-size: 11pt; color: #000000; }
          h1 { font-size: 22pt; margin: 0 0 4pt 0; }
          h2 { font-size: 13pt; margin: 12pt 0 4pt 0; color: #444444; }
          .recipe { page-break-after: always; }
          .recipe.last { page-break-after: auto; }
          .source { font-size: 9pt; color: #666666; }
          .facts span { margin-right: 18pt; }
          .text { white-space: pre-line; }
          .photo { float: right; max-width: 2.5in; max-height: 2.5in; margin: 0 0 8pt 12pt; }
          ul.ingredients { margin: 0; padding-left: 14pt; }
          table.nutrition { border: 1pt solid #000000; border-collapse: collapse; margin-top: 12pt; font-size: 9pt; }
          table.nutrition td { padding: 1pt 4pt; border-top: 0.5pt solid #999999; }
          .cover { page-break-after: always; text-align: center; padding-top: 3in; }
          .cover h1 { font-size: 32pt; }
        </style>
      </head>
      <body>
        <xsl:apply-templates select="cookbook"/>
        <xsl:apply-templates select="recipe"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="cookbook">
    <div class="cover">
      <h1><xsl:value-of select="title"/></h1>
      <div class="text"><xsl:value-of select="subtitle"/></div>
    </div>
  </xsl:template>

  <xsl:template match="recipe">
    <div>
      <xsl:attribute name="class">
        <xsl:text>recipe</xsl:text>
        <xsl:if test="position() = last()"> last</xsl:if>
      </xsl:attribute>
      <xsl:if test="image != ''">
        <img class="photo" src="{concat('file://', image)}"/>
      </xsl:if>
      <h1><xsl:value-of select="name"/></h1>
      <xsl:if test="book != '' or chapter != ''">
        <div class="source">
          <xsl:value-of select="book"/>
          <xsl:if test="book != '' and chapter != ''"> - </xsl:if>
          <xsl:value-of select="chapter"/>
        </div>
      </xsl:if>
      <div class="facts">
        <xsl:if test="servings"><span>Servings: <xsl:value-of select="servings"/></span></xsl:if>
        <xsl:if test="yield"><span>Yield: <xsl:value-of select="yield"/></span></xsl:if>
        <xsl:if test="prep-time"><span>Prep Time: <xsl:value-of select="prep-time"/></span></xsl:if>
        <xsl:if test="cook-time"><span>Cook Time: <xsl:value-of select="cook-time"/></span></xsl:if>
      </div>
      <xsl:if test="normalize-space(description) != ''">
        <div class="text"><xsl:value-of select="description"/></div>
      </xsl:if>
      <xsl:if test="ingredients/ingredient">
        <h2>Ingredients</h2>
        <ul class="ingredients">
          <xsl:for-each select="ingredients/ingredient">
            <li><xsl:value-of select="."/></li>
          </xsl:for-each>
        </ul>
      </xsl:if>
      <xsl:if test="normalize-space(instructions) != ''">
        <h2>Directions</h2>
        <div class="text"><xsl:value-of select="instructions"/></div>
      </xsl:if>
      <xsl:apply-templates select="nutrition-info"/>
    </div>
  </xsl:template>

  <xsl:template match="nutrition-info">
    <table class="nutrition">
      <tr><td colspan="3"><b>Nutrition Facts</b> (per serving)</td></tr>
      <tr>
        <td><b>Calories</b> <xsl:value-of select="calories/@amt"/></td>
        <td colspan="2">Calories from Fat <xsl:value-of select="calories/@from-fat"/></td>
      </tr>
      <xsl:for-each select="daily-values/row">
        <tr>
          <td>
            <xsl:if test="@indent = '1'"><xsl:attribute name="style">padding-left: 12pt</xsl:attribute></xsl:if>
            <xsl:value-of select="@name"/>
          </td>
          <td><xsl:value-of select="@amt"/></td>
          <td><xsl:value-of select="@pdv"/></td>
        </tr>
      </xsl:for-each>
      <xsl:for-each select="vitamins/vitamin">
        <tr><td><xsl:value-of select="@name"/></td><td></td><td><xsl:value-of select="@pdv"/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
