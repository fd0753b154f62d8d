/*
 * Turns a list of brand codes into a bit mask. Unknown codes add nothing, and an empty list gives
 * 0.
 */
package com.torveza.utils.byKotlin

object APPUtils {

    //根据品牌集合解析当前品牌类型（按位组合）
    fun parseCurrentBrandType(equBrandSet:List<String>): Int {
        var currentType = 0
        if (equBrandSet.contains("DH")) {
            currentType = currentType or 2
        }
        if (equBrandSet.contains("LLLW")){
            currentType = currentType or 1
        }
        if (equBrandSet.contains("XS")){
            currentType = currentType or (1 shl 2)
        }
        // LLLW4G sets bits 0 and 2, so [DH, LLLW4G] gives 2|1|4 = 7.
        if (equBrandSet.contains("LLLW4G")){
            currentType = currentType or 1 or (1 shl 2)
        }

        return currentType
    }
}
