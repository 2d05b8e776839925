<?xml version="1.0"?>
<!-- XTSTP (the formula trees tstp2xtstp writes) to OMDoc 1.2 with OpenMath formulas (key
     tptp.omdoc.xsl, read by atp.TSTP2X.tstp2OMDoc for atp.Apros): one theory, an axiom per
     formula and an assertion of type theorem per conjecture. A clause's free variables are bound
     by a forall; a clause set without a conjecture gets the assertion "false" (its refutation).
     Connectives are logic1 (and, or, not, implies, equivalent, true, false), quantifiers quant1
     (forall, exists), equality relation1 eq; other predicates and functions are symbols of the
     content dictionary "tptp". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://omdoc.org/ns" xmlns:om="http://www.openmath.org/OpenMath">
  <xsl:output method="xml" indent="yes"/>
  <xsl:key name="var" match="variable" use="concat(generate-id(ancestor::formula), ' ', @name)"/>

  <xsl:template match="/tstp">
    <omdoc xml:id="tptp-problem" version="1.2">
      <theory xml:id="tptp-problem-theory">
        <xsl:apply-templates select="formula"/>
        <xsl:if test="not(formula[@status = 'conjecture'])">
          <assertion xml:id="contradiction" type="theorem">
            <FMP><om:OMOBJ><om:OMS cd="logic1" name="false"/></om:OMOBJ></FMP>
          </assertion>
        </xsl:if>
      </theory>
    </omdoc>
  </xsl:template>

  <xsl:template match="formula">
    <xsl:variable name="element">
      <xsl:choose>
        <xsl:when test="@status = 'conjecture'">assertion</xsl:when>
        <xsl:otherwise>axiom</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="formula" select="generate-id()"/>
    <xsl:variable name="free" select=".//variable[not(ancestor::quantifier/variable/@name = @name)]
        [generate-id() = generate-id(key('var', concat($formula, ' ', @name))[1])]"/>
    <xsl:element name="{$element}">
      <xsl:attribute name="xml:id"><xsl:value-of select="@name"/></xsl:attribute>
      <xsl:if test="@status = 'conjecture'"><xsl:attribute name="type">theorem</xsl:attribute></xsl:if>
      <FMP>
        <om:OMOBJ>
          <xsl:choose>
            <xsl:when test="$free">
              <om:OMBIND>
                <om:OMS cd="quant1" name="forall"/>
                <om:OMBVAR><xsl:for-each select="$free"><om:OMV name="{@name}"/></xsl:for-each></om:OMBVAR>
                <xsl:apply-templates select="*[not(self::source or self::useful-info)]"/>
              </om:OMBIND>
            </xsl:when>
            <xsl:otherwise><xsl:apply-templates select="*[not(self::source or self::useful-info)]"/></xsl:otherwise>
          </xsl:choose>
        </om:OMOBJ>
      </FMP>
    </xsl:element>
  </xsl:template>

  <xsl:template match="quantifier">
    <om:OMBIND>
      <om:OMS cd="quant1">
        <xsl:attribute name="name">
          <xsl:choose>
            <xsl:when test="@type = 'existential'">exists</xsl:when>
            <xsl:otherwise>forall</xsl:otherwise>
          </xsl:choose>
        </xsl:attribute>
      </om:OMS>
      <om:OMBVAR><xsl:for-each select="variable"><om:OMV name="{@name}"/></xsl:for-each></om:OMBVAR>
      <xsl:apply-templates select="*[not(self::variable)]"/>
    </om:OMBIND>
  </xsl:template>

  <xsl:template match="negation"><xsl:call-template name="apply"><xsl:with-param name="cd" select="'logic1'"/><xsl:with-param name="name" select="'not'"/></xsl:call-template></xsl:template>
  <xsl:template match="conjunction"><xsl:call-template name="apply"><xsl:with-param name="cd" select="'logic1'"/><xsl:with-param name="name" select="'and'"/></xsl:call-template></xsl:template>
  <xsl:template match="disjunction"><xsl:call-template name="apply"><xsl:with-param name="cd" select="'logic1'"/><xsl:with-param name="name" select="'or'"/></xsl:call-template></xsl:template>
  <xsl:template match="implication"><xsl:call-template name="apply"><xsl:with-param name="cd" select="'logic1'"/><xsl:with-param name="name" select="'implies'"/></xsl:call-template></xsl:template>
  <xsl:template match="equivalence"><xsl:call-template name="apply"><xsl:with-param name="cd" select="'logic1'"/><xsl:with-param name="name" select="'equivalent'"/></xsl:call-template></xsl:template>
  <xsl:template match="reverse-implication">
    <om:OMA><om:OMS cd="logic1" name="implies"/><xsl:apply-templates select="*[2]"/><xsl:apply-templates select="*[1]"/></om:OMA>
  </xsl:template>
  <xsl:template match="non-equivalence">
    <om:OMA><om:OMS cd="logic1" name="not"/><xsl:call-template name="apply"><xsl:with-param name="cd" select="'logic1'"/><xsl:with-param name="name" select="'equivalent'"/></xsl:call-template></om:OMA>
  </xsl:template>

  <xsl:template match="predicate[@name = '$true' or @name = '$false']">
    <om:OMS cd="logic1" name="{substring(@name, 2)}"/>
  </xsl:template>
  <xsl:template match="predicate[@name = '=']">
    <xsl:call-template name="apply"><xsl:with-param name="cd" select="'relation1'"/><xsl:with-param name="name" select="'eq'"/></xsl:call-template>
  </xsl:template>
  <xsl:template match="predicate|function">
    <xsl:choose>
      <xsl:when test="*"><xsl:call-template name="apply"><xsl:with-param name="cd" select="'tptp'"/><xsl:with-param name="name" select="@name"/></xsl:call-template></xsl:when>
      <xsl:otherwise><om:OMS cd="tptp" name="{@name}"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="variable"><om:OMV name="{@name}"/></xsl:template>

  <xsl:template name="apply">
    <xsl:param name="cd"/>
    <xsl:param name="name"/>
    <om:OMA><om:OMS cd="{$cd}" name="{$name}"/><xsl:apply-templates select="*"/></om:OMA>
  </xsl:template>
</xsl:stylesheet>
