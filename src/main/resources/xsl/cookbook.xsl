<?xml version="1.0" encoding="UTF-8"?>
<!--
  Print layout of a cookbook (cookbook.xml): a title page, then each chapter with its own title page
  and its recipes. The recipe and nutrition layouts come from recipe.xsl.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="xsl">
  <xsl:import href="recipe.xsl"/>
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/dvo-print-job">
    <html>
      <head>
        <title><xsl:value-of select="cookbook/title"/></title>
        <style type="text/css">
          @page { size: letter; margin: 0.75in; }
          body { font-family: serif; font-size: 11pt; color: #000000; }
          h1 { font-size: 22pt; margin: 0 0 4pt 0; }
          h2 { font-size: 13pt; margin: 12pt 0 4pt 0; color: #444444; }
          .recipe { page-break-after: always; }
          .source { font-size: 9pt; color: #666666; }
          .facts span { margin-right: 18pt; }
          .text { white-space: pre-line; }
          .photo { float: right; max-width: 2.5in; max-height: 2.5in; margin: 0 0 8pt 12pt; }
          ul.ingredients { margin: 0; padding-left: 14pt; }
          table.nutrition { border: 1pt solid #000000; border-collapse: collapse; margin-top: 12pt; font-size: 9pt; }
          table.nutrition td { padding: 1pt 4pt; border-top: 0.5pt solid #999999; }
          .cover { page-break-after: always; text-align: center; padding-top: 3in; }
          .cover h1 { font-size: 32pt; }
          .chapter { page-break-after: always; text-align: center; padding-top: 3.5in; }
          .chapter h1 { font-size: 26pt; }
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
    <xsl:for-each select="chapter">
      <div class="chapter">
        <h1><xsl:value-of select="@name"/></h1>
        <div class="text"><xsl:value-of select="subtitle"/></div>
      </div>
      <xsl:apply-templates select="recipe"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
