<?xml version="1.0" encoding="UTF-8"?>
<!--
  Print layout of the nutrition facts of a shopping list (nutrition.xml, root
  nutritional-information): a nutrition facts label. In daily-values, "amt" holds the percent of the
  daily value and "per" the amount per serving, except for sugars (amount in "amt") and the
  vitamins and minerals (percent in "per").
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="xsl">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <!-- the print job repeats the placeholder nutrients after every nutrient: each is shown once, at its last place -->
  <xsl:key name="nutrient" match="daily-values/*" use="local-name()"/>

  <xsl:template match="/nutritional-information">
    <html>
      <head>
        <title>Nutrition Facts</title>
        <style type="text/css">
          @page { size: letter; margin: 0.75in; }
          body { font-family: sans-serif; font-size: 10pt; }
          .label { width: 3.2in; border: 1pt solid #000000; padding: 4pt; }
          h1 { font-size: 20pt; margin: 0; border-bottom: 4pt solid #000000; }
          table { width: 100%; border-collapse: collapse; }
          td { border-top: 0.5pt solid #000000; padding: 1pt 0; }
          td.pdv { text-align: right; font-weight: bold; }
          td.sub { padding-left: 12pt; }
        </style>
      </head>
      <body>
        <h2><xsl:value-of select="title"/></h2>
        <div class="label">
          <h1>Nutrition Facts</h1>
          <div>Serving Size <xsl:value-of select="serving-size"/></div>
          <div>Servings Per Recipe <xsl:value-of select="serving-per-recipe"/></div>
          <table>
            <tr>
              <td><b>Calories</b> <xsl:value-of select="calories/@amt"/></td>
              <td class="pdv">Calories from Fat <xsl:value-of select="calories-from-fat/@amt"/></td>
            </tr>
            <tr><td></td><td class="pdv">% Daily Value</td></tr>
            <xsl:apply-templates select="daily-values/*[generate-id() = generate-id(key('nutrient', local-name())[last()])]"/>
          </table>
        </div>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="daily-values/*">
    <xsl:variable name="label">
      <xsl:choose>
        <xsl:when test="local-name() = 'total-fat'">Total Fat</xsl:when>
        <xsl:when test="local-name() = 'saturated-fat'">Saturated Fat</xsl:when>
        <xsl:when test="local-name() = 'cholesterol'">Cholesterol</xsl:when>
        <xsl:when test="local-name() = 'sodium'">Sodium</xsl:when>
        <xsl:when test="local-name() = 'total-carbohydrates'">Total Carbohydrate</xsl:when>
        <xsl:when test="local-name() = 'dietary-fiber'">Dietary Fiber</xsl:when>
        <xsl:when test="local-name() = 'sugars'">Sugars</xsl:when>
        <xsl:when test="local-name() = 'protein'">Protein</xsl:when>
        <xsl:when test="local-name() = 'vitamin-a'">Vitamin A</xsl:when>
        <xsl:when test="local-name() = 'vitamin-c'">Vitamin C</xsl:when>
        <xsl:when test="local-name() = 'calcium'">Calcium</xsl:when>
        <xsl:when test="local-name() = 'iron'">Iron</xsl:when>
        <xsl:when test="local-name() = 'potassium'">Potassium</xsl:when>
        <xsl:when test="local-name() = 'thiamin'">Thiamin</xsl:when>
        <xsl:when test="local-name() = 'niacin'">Niacin</xsl:when>
        <xsl:when test="local-name() = 'vitamin-b6'">Vitamin B6</xsl:when>
        <xsl:when test="local-name() = 'magnesium'">Magnesium</xsl:when>
        <xsl:when test="local-name() = 'folate'">Folate</xsl:when>
        <xsl:otherwise><xsl:value-of select="local-name()"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <tr>
      <xsl:choose>
        <xsl:when test="local-name() = 'sugars'">
          <td class="sub"><xsl:value-of select="$label"/>&#160;<xsl:value-of select="@amt"/></td>
          <td></td>
        </xsl:when>
        <xsl:when test="@amt">
          <td>
            <xsl:if test="local-name() = 'saturated-fat' or local-name() = 'dietary-fiber'">
              <xsl:attribute name="class">sub</xsl:attribute>
            </xsl:if>
            <xsl:value-of select="$label"/>&#160;<xsl:value-of select="@per"/>
          </td>
          <td class="pdv"><xsl:value-of select="@amt"/></td>
        </xsl:when>
        <xsl:otherwise>
          <td><xsl:value-of select="$label"/></td>
          <td class="pdv"><xsl:value-of select="@per"/></td>
        </xsl:otherwise>
      </xsl:choose>
    </tr>
  </xsl:template>
</xsl:stylesheet>
