<?xml version="1.0"?>
<!-- OMDoc 1.2 with OpenMath formulas to a TPTP FOF problem (key omdoc.tstp.xsl, read by
     atp.X2TSTP.omdoc2TSTP): every axiom and every assertion of type axiom, hypothesis or
     assumption with an FMP becomes an axiom; of the other assertions the last one is the
     conjecture and the ones before it are axioms (lemmas). An FMP with assumptions and a conclusion
     is the implication from the assumptions to the conclusion. OpenMath: logic1 and, or, not,
     implies, equivalent, true, false; quant1 forall, exists over an OMBVAR (bound OMVs are the
     variables, written with a "V_" prefix); relation1 eq, neq; any other application is a predicate
     (in formula place) or function (in term place), any other OMS or OMV a constant or a
     proposition. Elements are matched by their local names, whatever their namespace. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:variable name="hypothesis" select="' axiom hypothesis assumption '"/>

  <xsl:template match="/">
    <xsl:variable name="goals" select="//*[local-name() = 'assertion'][*[local-name() = 'FMP']]
        [not(contains($hypothesis, concat(' ', @type, ' ')) and @type)]"/>
    <xsl:for-each select="//*[(local-name() = 'axiom' or local-name() = 'assertion')][*[local-name() = 'FMP']]">
      <xsl:text>fof(</xsl:text>
      <xsl:call-template name="name"><xsl:with-param name="s" select="(@xml:id | @id)[1]"/></xsl:call-template>
      <xsl:choose>
        <xsl:when test="count(. | $goals[last()]) = 1">, conjecture, </xsl:when>
        <xsl:otherwise>, axiom, </xsl:otherwise>
      </xsl:choose>
      <xsl:apply-templates select="*[local-name() = 'FMP']"/>
      <xsl:text>).&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="*[local-name() = 'FMP']">
    <xsl:variable name="assumptions" select="*[local-name() = 'assumption']"/>
    <xsl:choose>
      <xsl:when test="*[local-name() = 'conclusion']">
        <xsl:if test="$assumptions">
          <xsl:text>(</xsl:text>
          <xsl:for-each select="$assumptions">
            <xsl:if test="position() > 1"> &amp; </xsl:if>
            <xsl:apply-templates select="*" mode="formula"/>
          </xsl:for-each>
          <xsl:text>) => </xsl:text>
        </xsl:if>
        <xsl:apply-templates select="*[local-name() = 'conclusion']/*" mode="formula"/>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="*" mode="formula"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name() = 'OMOBJ']" mode="formula">
    <xsl:apply-templates select="*" mode="formula"/>
  </xsl:template>

  <xsl:template match="*[local-name() = 'OMBIND']" mode="formula">
    <xsl:choose>
      <xsl:when test="*[1]/@name = 'exists'">? [</xsl:when>
      <xsl:otherwise>! [</xsl:otherwise>
    </xsl:choose>
    <xsl:for-each select="*[2]/*">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:value-of select="concat('V_', @name)"/>
    </xsl:for-each>
    <xsl:text>] : </xsl:text>
    <xsl:apply-templates select="*[3]" mode="formula"/>
  </xsl:template>

  <xsl:template match="*[local-name() = 'OMA']" mode="formula">
    <xsl:variable name="head" select="*[1]/@name"/>
    <xsl:variable name="cd" select="*[1]/@cd"/>
    <xsl:choose>
      <xsl:when test="$cd = 'logic1' and $head = 'not'">
        <xsl:text>~ </xsl:text><xsl:apply-templates select="*[2]" mode="formula"/>
      </xsl:when>
      <xsl:when test="$cd = 'logic1' and ($head = 'and' or $head = 'or' or $head = 'implies' or $head = 'equivalent')">
        <xsl:variable name="op">
          <xsl:choose>
            <xsl:when test="$head = 'and'"> &amp; </xsl:when>
            <xsl:when test="$head = 'or'"> | </xsl:when>
            <xsl:when test="$head = 'implies'"> => </xsl:when>
            <xsl:otherwise> &lt;=> </xsl:otherwise>
          </xsl:choose>
        </xsl:variable>
        <xsl:text>(</xsl:text>
        <xsl:for-each select="*[position() > 1]">
          <xsl:if test="position() > 1"><xsl:value-of select="$op"/></xsl:if>
          <xsl:apply-templates select="." mode="formula"/>
        </xsl:for-each>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:when test="$cd = 'relation1' and ($head = 'eq' or $head = 'neq')">
        <xsl:text>(</xsl:text>
        <xsl:apply-templates select="*[2]" mode="term"/>
        <xsl:choose><xsl:when test="$head = 'eq'"> = </xsl:when><xsl:otherwise> != </xsl:otherwise></xsl:choose>
        <xsl:apply-templates select="*[3]" mode="term"/>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="." mode="term"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name() = 'OMS' or local-name() = 'OMV']" mode="formula">
    <xsl:choose>
      <xsl:when test="@cd = 'logic1' and (@name = 'true' or @name = 'false')">
        <xsl:value-of select="concat('$', @name)"/>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="." mode="term"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name() = 'OMA']" mode="term">
    <xsl:call-template name="name"><xsl:with-param name="s" select="*[1]/@name"/></xsl:call-template>
    <xsl:text>(</xsl:text>
    <xsl:for-each select="*[position() > 1]">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:apply-templates select="." mode="term"/>
    </xsl:for-each>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="*[local-name() = 'OMS' or local-name() = 'OMV']" mode="term">
    <xsl:choose>
      <xsl:when test="local-name() = 'OMV' and ancestor::*[local-name() = 'OMBIND']/*[2]/*/@name = current()/@name">
        <xsl:value-of select="concat('V_', @name)"/>
      </xsl:when>
      <xsl:otherwise><xsl:call-template name="name"><xsl:with-param name="s" select="@name"/></xsl:call-template></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a TPTP constant: as it is when it starts with a lower-case letter and holds only letters,
       digits and "_", else in single quotes -->
  <xsl:template name="name">
    <xsl:param name="s"/>
    <xsl:variable name="lower" select="'abcdefghijklmnopqrstuvwxyz'"/>
    <xsl:variable name="word" select="concat($lower, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_')"/>
    <xsl:choose>
      <xsl:when test="contains($lower, substring($s, 1, 1)) and string-length($s) > 0 and translate($s, $word, '') = ''">
        <xsl:value-of select="$s"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="quote"><xsl:with-param name="s" select="$s"/></xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="quote">
    <xsl:param name="s"/>
    <xsl:text>'</xsl:text>
    <xsl:value-of select="translate($s, &quot;'\&quot;, '__')"/>
    <xsl:text>'</xsl:text>
  </xsl:template>
</xsl:stylesheet>
