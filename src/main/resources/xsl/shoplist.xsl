<?xml version="1.0" encoding="UTF-8"?>
<!--
  Print layout of a shopping list (shoplist.xml): the items by category, each with a box to tick,
  the quantity needed and the suggested brand, then the nutrition facts of the list.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="xsl">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/dvo-print-job">
    <html>
      <head>
        <title>Shopping List</title>
        <style type="text/css">
          @page { size: letter; margin: 0.75in; }
          body { font-family: sans-serif; font-size: 10pt; }
          h1 { font-size: 18pt; }
          h2 { font-size: 11pt; margin: 10pt 0 2pt 0; border-bottom: 0.5pt solid #000000; }
          table.items { width: 100%; border-collapse: collapse; }
          table.items td { padding: 2pt 4pt; vertical-align: top; }
          .box { width: 10pt; height: 10pt; border: 0.75pt solid #000000; }
          .qty { width: 25%; }
          .brand { width: 30%; color: #555555; }
          table.nutrition { border: 1pt solid #000000; border-collapse: collapse; margin-top: 14pt; font-size: 9pt; }
          table.nutrition td { padding: 1pt 4pt; border-top: 0.5pt solid #999999; }
        </style>
      </head>
      <body>
        <h1>Shopping List</h1>
        <xsl:apply-templates select="shopping-list"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="shopping-list">
    <xsl:for-each select="category[item]">
      <h2><xsl:value-of select="@name"/></h2>
      <table class="items">
        <xsl:for-each select="item">
          <tr>
            <td style="width: 14pt"><div class="box"></div></td>
            <td><xsl:value-of select="@name"/></td>
            <td class="qty"><xsl:value-of select="@qty-needed"/></td>
            <td class="brand"><xsl:value-of select="@brand"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:for-each>
    <xsl:apply-templates select="nutrition-info"/>
  </xsl:template>

  <xsl:template match="nutrition-info">
    <table class="nutrition">
      <tr><td colspan="3"><b>Nutrition Facts</b> (<xsl:value-of select="@servings"/>)</td></tr>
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
