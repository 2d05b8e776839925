<?xml version="1.0"?>
<!-- OMDoc to the input of the theorem generator, applied by gen.MathsaidService.generateTheorems
     to the theory it is given (the service writes the result out as the generator's input): the
     document's theories, copied as they are. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/">
    <xsl:copy-of select="//*[local-name() = 'theory']"/>
  </xsl:template>
</xsl:stylesheet>
