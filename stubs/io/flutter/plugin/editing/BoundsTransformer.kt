// Stand-in for the text input plugin's bounds transformer, outside code that no reachable
// registry serves: only the member DispatchHolder uses, written from its call.
package io.flutter.plugin.editing

/**
 * Maps points through a column-major 4x4 transform and widens bounds (minX, maxX, minY, maxY) to
 * take them in. Unless the transform is affine, each point is divided by its w term.
 */
class BoundsTransformer(private val isAffine: Boolean, private val transform: DoubleArray, private val bounds: DoubleArray) {
    fun include(x: Double, y: Double) {
        val t = transform
        val w = if (isAffine) 1.0 else t[3] * x + t[7] * y + t[15]
        val mappedX = (t[0] * x + t[4] * y + t[12]) / w
        val mappedY = (t[1] * x + t[5] * y + t[13]) / w
        bounds[0] = minOf(bounds[0], mappedX)
        bounds[1] = maxOf(bounds[1], mappedX)
        bounds[2] = minOf(bounds[2], mappedY)
        bounds[3] = maxOf(bounds[3], mappedY)
    }
}
