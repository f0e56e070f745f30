/*
 * Does double arithmetic through BigDecimal. Each operand is built from its shortest decimal text
 * and the result is turned back into a Double.
 */
package app.animation

import java.math.BigDecimal

// 高精度除法运算
// 高精度乘法运算
object DecimalCalculator {
    fun multiply(m1: Double, m2: Double): Double {
        // Using toString makes 0.1 become exactly 0.1, not its long binary expansion; NaN or
        // Infinity would throw NumberFormatException.
        val b1 = BigDecimal(m1.toString())
        val b2 = BigDecimal(m2.toString())

        return b1.multiply(b2).toDouble()
    }

    // 精确的除法运算；
    // scale为小数点后的精确位数
    fun divide(m1: Double, m2: Double, scale: Int): Double {
        // 判断精确位数是否大于等于0
        require(scale >= 0) { "Parameter error" }

        val b1 = BigDecimal(m1.toString())
        val b2 = BigDecimal(m2.toString())

        // Rounds half up, so 2.0/3.0 at scale 2 gives 0.67; a zero divisor throws
        // ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    // 高精度减法
    fun subtract(m1: Double, m2: Double): Double {
        val b1 = BigDecimal(m1.toString())
        val b2 = BigDecimal(m2.toString())

        return b1.subtract(b2).toDouble()
    }

    // 高精度加法
    fun add(m1: Double, m2: Double): Double {
        val b1 = BigDecimal(m1.toString())
        val b2 = BigDecimal(m2.toString())

        return b1.add(b2).toDouble()
    }
}
