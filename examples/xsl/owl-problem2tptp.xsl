<?xml version="1.0" encoding="UTF-8"?>
<!-- Input of the util command XslTrafo: turns an OWL problem description (as TSTPCreator,
     PostCreator, OmdocCreator and SmtCreator write it) back into plain text. For every problem
     individual it writes a comment line with the problem's kind and name, then its formal
     description. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
    xmlns:mw="http://www.zennoza.org/owl/zennoza.owl#">
  <xsl:output method="text"/>
  <xsl:template match="/rdf:RDF">
    <xsl:for-each select="*[mw:formalDescription]">
      <xsl:text>% </xsl:text>
      <xsl:value-of select="local-name()"/>
      <xsl:text> </xsl:text>
      <xsl:value-of select="@rdf:ID"/>
      <xsl:text>&#10;</xsl:text>
      <xsl:value-of select="mw:formalDescription"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
