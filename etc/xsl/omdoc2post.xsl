<?xml version="1.0"?>
<!-- OMDoc (OpenMath formulas) to POST, the problem syntax of the Lisp-hosted provers (key
     omdoc.post.xsl, read by atp.Leo.proveOmdocProblem): one th~defproblem per theory with its
     symbols as constants, typed by their first use (truth values o where a formula stands,
     individuals i elsewhere, (result i ... i) when applied), an assumption per axiom and a
     conclusion per assertion. logic1 (and, or, implies, equivalent, not, true, false), quant1
     (forall, exists) and relation1 eq are the connectives; other symbols are applied by name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:od="http://omdoc.org/ns" xmlns:om="http://www.openmath.org/OpenMath">
  <xsl:output method="text"/>

  <xsl:template match="/">
    <xsl:apply-templates select="//od:theory"/>
  </xsl:template>

  <xsl:template match="od:theory">
    <xsl:value-of select="concat('(th~defproblem ', @xml:id, ' (in base)&#10;  (constants')"/>
    <xsl:for-each select="od:symbol">
      <xsl:variable name="use" select="(//om:OMS[@name = current()/@name]
          | //om:OMV[@name = current()/@name][not(ancestor::om:OMBIND/om:OMBVAR/om:OMV/@name = current()/@name)])[1]"/>
      <xsl:variable name="head" select="$use/parent::om:OMA and not($use/preceding-sibling::*)"/>
      <xsl:variable name="result">
        <xsl:choose>
          <xsl:when test="$head"><xsl:apply-templates select="$use/.." mode="type"/></xsl:when>
          <xsl:otherwise><xsl:apply-templates select="$use" mode="type"/></xsl:otherwise>
        </xsl:choose>
      </xsl:variable>
      <xsl:value-of select="concat(' (', @name, ' ')"/>
      <xsl:choose>
        <xsl:when test="$head">
          <xsl:value-of select="concat('(', $result)"/>
          <xsl:for-each select="$use/following-sibling::*"> i</xsl:for-each>
          <xsl:text>)</xsl:text>
        </xsl:when>
        <xsl:otherwise><xsl:value-of select="$result"/></xsl:otherwise>
      </xsl:choose>
      <xsl:text>)</xsl:text>
    </xsl:for-each>
    <xsl:text>)</xsl:text>
    <xsl:for-each select="od:axiom | od:assertion">
      <xsl:text>&#10;  (</xsl:text>
      <xsl:choose>
        <xsl:when test="self::od:axiom">assumption</xsl:when>
        <xsl:otherwise>conclusion</xsl:otherwise>
      </xsl:choose>
      <xsl:value-of select="concat(' ', @xml:id, ' ')"/>
      <xsl:apply-templates select="od:FMP/om:OMOBJ/*"/>
      <xsl:text>)</xsl:text>
    </xsl:for-each>
    <xsl:text>)&#10;</xsl:text>
  </xsl:template>

  <!-- o where a formula stands: the whole formula, an argument of a connective, a quantifier's body -->
  <xsl:template match="*" mode="type">
    <xsl:choose>
      <xsl:when test="parent::om:OMOBJ or (parent::om:OMBIND and not(following-sibling::*))
                      or (parent::om:OMA and preceding-sibling::* and ../om:OMS[1][not(preceding-sibling::*)]
                          [@cd = 'logic1' and contains(' and or implies equivalent not ', concat(' ', @name, ' '))])">o</xsl:when>
      <xsl:otherwise>i</xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="om:OMA[om:OMS[1][not(preceding-sibling::*)][@cd = 'logic1' and (@name = 'and' or @name = 'or')]]">
    <xsl:call-template name="binary">
      <xsl:with-param name="connective" select="om:OMS[1]/@name"/>
      <xsl:with-param name="arguments" select="*[position() > 1]"/>
    </xsl:call-template>
  </xsl:template>

  <!-- (c a (c b d)) for a c b c d -->
  <xsl:template name="binary">
    <xsl:param name="connective"/>
    <xsl:param name="arguments"/>
    <xsl:choose>
      <xsl:when test="count($arguments) > 1">
        <xsl:value-of select="concat('(', $connective, ' ')"/>
        <xsl:apply-templates select="$arguments[1]"/>
        <xsl:text> </xsl:text>
        <xsl:call-template name="binary">
          <xsl:with-param name="connective" select="$connective"/>
          <xsl:with-param name="arguments" select="$arguments[position() > 1]"/>
        </xsl:call-template>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="$arguments"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="om:OMA">
    <xsl:text>(</xsl:text>
    <xsl:for-each select="*">
      <xsl:if test="position() > 1"><xsl:text> </xsl:text></xsl:if>
      <xsl:apply-templates select="."/>
    </xsl:for-each>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <!-- one (forall (lam (x i) ...)) per bound variable -->
  <xsl:template match="om:OMBIND">
    <xsl:call-template name="bind">
      <xsl:with-param name="quantifier" select="om:OMS/@name"/>
      <xsl:with-param name="variables" select="om:OMBVAR/*"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template name="bind">
    <xsl:param name="quantifier"/>
    <xsl:param name="variables"/>
    <xsl:choose>
      <xsl:when test="$variables">
        <xsl:value-of select="concat('(', $quantifier, ' (lam (', $variables[1]/@name, ' i) ')"/>
        <xsl:call-template name="bind">
          <xsl:with-param name="quantifier" select="$quantifier"/>
          <xsl:with-param name="variables" select="$variables[position() > 1]"/>
        </xsl:call-template>
        <xsl:text>))</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="*[last()]"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="om:OMS[@cd = 'logic1' and @name = 'equivalent']">equiv</xsl:template>
  <xsl:template match="om:OMS[@cd = 'relation1' and @name = 'eq']">=</xsl:template>
  <xsl:template match="om:OMS | om:OMV"><xsl:value-of select="@name"/></xsl:template>
</xsl:stylesheet>
