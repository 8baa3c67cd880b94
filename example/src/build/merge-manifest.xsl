<?xml version="1.0" encoding="UTF-8"?>
<!-- 清单合并（代替 Android 构建的 manifest merger）：输入是游戏的清单，参数 sdkManifest 是 SDK 的清单。
     SDK 的权限、<queries> 与 <application> 里的全部组件并入游戏的清单；以 "." 开头的组件名与 SDK 包名的
     provider authority 换成游戏的包名（真实构建中 ${applicationId} 所做的）。 -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:android="http://schemas.android.com/apk/res/android">
  <xsl:output method="xml" indent="yes" encoding="utf-8"/>
  <xsl:strip-space elements="*"/>
  <xsl:param name="sdkManifest"/>
  <xsl:variable name="sdk" select="document($sdkManifest)/manifest"/>
  <xsl:variable name="game" select="/manifest"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="/manifest/application">
    <xsl:apply-templates select="$sdk/uses-permission[not(@android:name = $game/uses-permission/@android:name)]"/>
    <xsl:apply-templates select="$sdk/queries"/>
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:apply-templates select="$sdk/application/node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="@android:name[starts-with(., '.')]">
    <xsl:attribute name="android:name"><xsl:value-of select="concat($game/@package, .)"/></xsl:attribute>
  </xsl:template>

  <xsl:template match="@android:authorities">
    <xsl:attribute name="android:authorities">
      <xsl:choose>
        <xsl:when test=". = $sdk/@package"><xsl:value-of select="$game/@package"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
      </xsl:choose>
    </xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
