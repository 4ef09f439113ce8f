package app.syterio.donut

/**
 * Data class: sections with equal name, color and amount compare equal.
 */
data class DonutSection(
    val name: String,
    val color: Int,
    val amount: Float
)
