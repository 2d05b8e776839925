<?xml version="1.0"?>
<!-- XTSTP (the formula trees tstp2xtstp writes) to POST, the problem syntax of the Lisp-hosted
     services (key tptp.post.xsl, read by atp.TSTP2X.tstp2Post): one th~defproblem with the
     constants and their types (individuals i, truth values o), an assumption per axiom and a
     conclusion per conjecture. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:key name="predicate" match="predicate" use="@name"/>
  <xsl:key name="function" match="function" use="@name"/>

  <xsl:template match="/tstp">
    <xsl:text>(th~defproblem problem (in base)&#10;  (constants</xsl:text>
    <xsl:for-each select="//predicate[generate-id() = generate-id(key('predicate', @name)[1])][not(@name = '=' or starts-with(@name, '$'))]">
      <xsl:call-template name="constant"><xsl:with-param name="result" select="'o'"/></xsl:call-template>
    </xsl:for-each>
    <xsl:for-each select="//function[generate-id() = generate-id(key('function', @name)[1])]">
      <xsl:call-template name="constant"><xsl:with-param name="result" select="'i'"/></xsl:call-template>
    </xsl:for-each>
    <xsl:text>)</xsl:text>
    <xsl:for-each select="formula">
      <xsl:text>&#10;  (</xsl:text>
      <xsl:choose>
        <xsl:when test="@status = 'conjecture'">conclusion</xsl:when>
        <xsl:otherwise>assumption</xsl:otherwise>
      </xsl:choose>
      <xsl:value-of select="concat(' ', @name, ' ')"/>
      <xsl:apply-templates select="*[not(self::source or self::useful-info)]"/>
      <xsl:text>)</xsl:text>
    </xsl:for-each>
    <xsl:text>)&#10;</xsl:text>
  </xsl:template>

  <!-- (name type): type is the result alone without arguments, else (result i ... i) -->
  <xsl:template name="constant">
    <xsl:param name="result"/>
    <xsl:value-of select="concat(' (', @name, ' ')"/>
    <xsl:choose>
      <xsl:when test="*">
        <xsl:value-of select="concat('(', $result)"/>
        <xsl:for-each select="*"> i</xsl:for-each>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$result"/></xsl:otherwise>
    </xsl:choose>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="quantifier">
    <xsl:call-template name="bind"><xsl:with-param name="variables" select="variable"/></xsl:call-template>
  </xsl:template>

  <!-- one (forall (lam (x i) ...)) per bound variable -->
  <xsl:template name="bind">
    <xsl:param name="variables"/>
    <xsl:choose>
      <xsl:when test="$variables">
        <xsl:value-of select="concat('(', substring('forallexists', 1 + 6 * (@type = 'existential'), 6),
                                     ' (lam (', $variables[1]/@name, ' i) ')"/>
        <xsl:call-template name="bind"><xsl:with-param name="variables" select="$variables[position() > 1]"/></xsl:call-template>
        <xsl:text>))</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="*[not(self::variable)]"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="negation">
    <xsl:text>(not </xsl:text><xsl:apply-templates select="*"/><xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="conjunction | disjunction">
    <xsl:call-template name="binary">
      <xsl:with-param name="connective" select="substring('and or', 1 + 4 * count(self::disjunction), 3 - count(self::disjunction))"/>
      <xsl:with-param name="arguments" select="*"/>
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

  <xsl:template match="implication">
    <xsl:text>(implies </xsl:text><xsl:apply-templates select="*[1]"/><xsl:text> </xsl:text>
    <xsl:apply-templates select="*[2]"/><xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="reverse-implication">
    <xsl:text>(implies </xsl:text><xsl:apply-templates select="*[2]"/><xsl:text> </xsl:text>
    <xsl:apply-templates select="*[1]"/><xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="equivalence | non-equivalence">
    <xsl:if test="self::non-equivalence">(not </xsl:if>
    <xsl:text>(equiv </xsl:text><xsl:apply-templates select="*[1]"/><xsl:text> </xsl:text>
    <xsl:apply-templates select="*[2]"/><xsl:text>)</xsl:text>
    <xsl:if test="self::non-equivalence">)</xsl:if>
  </xsl:template>

  <xsl:template match="predicate[@name = '$true']">true</xsl:template>
  <xsl:template match="predicate[@name = '$false']">false</xsl:template>

  <xsl:template match="predicate | function">
    <xsl:choose>
      <xsl:when test="*">
        <xsl:value-of select="concat('(', @name)"/>
        <xsl:for-each select="*"><xsl:text> </xsl:text><xsl:apply-templates select="."/></xsl:for-each>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="@name"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="variable"><xsl:value-of select="@name"/></xsl:template>
</xsl:stylesheet>
