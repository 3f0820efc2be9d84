<?xml version="1.0" encoding="UTF-8"?>
<!--
  Print layout of a menu (menu.xml): the menu's name and description, then its dishes, grouped in
  the menu's sections (which may be nested).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="xsl">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/dvo-print-job">
    <html>
      <head>
        <title><xsl:value-of select="menu/@name"/></title>
        <style type="text/css">
          @page { size: letter; margin: 1in; }
          body { font-family: serif; font-size: 13pt; text-align: center; }
          h1 { font-size: 26pt; margin-bottom: 6pt; }
          h2 { font-size: 16pt; margin: 18pt 0 6pt 0; font-style: italic; }
          h3 { font-size: 14pt; margin: 12pt 0 4pt 0; font-style: italic; }
          .description { white-space: pre-line; margin-bottom: 18pt; }
          .dish { margin: 4pt 0; }
        </style>
      </head>
      <body>
        <xsl:apply-templates select="menu"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="menu">
    <div class="menu">
      <h1><xsl:value-of select="@name"/></h1>
      <div class="description">
        <xsl:call-template name="lines">
          <xsl:with-param name="text" select="description"/>
        </xsl:call-template>
      </div>
      <xsl:apply-templates select="section | dish"/>
    </div>
  </xsl:template>

  <xsl:template match="section">
    <xsl:choose>
      <xsl:when test="parent::menu"><h2><xsl:value-of select="@name"/></h2></xsl:when>
      <xsl:otherwise><h3><xsl:value-of select="@name"/></h3></xsl:otherwise>
    </xsl:choose>
    <xsl:apply-templates select="section | dish"/>
  </xsl:template>

  <xsl:template match="dish">
    <div class="dish"><xsl:value-of select="@name"/></div>
  </xsl:template>

  <!-- The description may carry its line ends as the text "&#x2028;"; they become line ends. -->
  <xsl:template name="lines">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="contains($text, '&amp;#x2028;')">
        <xsl:value-of select="substring-before($text, '&amp;#x2028;')"/>
        <br/>
        <xsl:call-template name="lines">
          <xsl:with-param name="text" select="substring-after($text, '&amp;#x2028;')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
