/*
 * Draws a kite-and-dart Penrose tiling onto a Canvas. The constructor seeds a ring of kites and
 * splits every tile into smaller kites and darts a given number of times, dropping duplicates
 * after each round. draw turns each tile into a closed four-point path, fills it and optionally
 * strokes it. Colors come from two factories that receive the tile count and the tile's index.
 */
package org.lansaza.lib.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import java.util.Objects
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class PenroseTiles {

    companion object {
        /**
         * φ ≈ 1.618; each subdivision divides tile size by it and places children φ times the
         * parent size away.
         */
        private val GOLDEN_RATIO = (1 + sqrt(5.0)) / 2
        private val TILE_ANGLE = Math.toRadians(36.0)

        fun goldenRatio(): Double = GOLDEN_RATIO
        fun tileAngleRadians(): Double = TILE_ANGLE

        private fun defaultStrokeColor(x: Int, y: Int): Int {
            return Color.BLACK
        }

        private fun defaultFillColor(x: Int, y: Int): Int {
            return UnitHelper.randomColor()
        }

    }

    private enum class Type {
        Kite, Dart
    }

    /**
     * Tiles compare on type, position and rotation only, so two children of neighbouring parents
     * landing on the same spot count as one. hashCode mixes the same fields.
     */
    private inner class Tile(internal var type: Type, internal var x: Double, internal var y: Double,
                             internal var rotation: Double, internal var size: Double) {

        override fun equals(other: Any?): Boolean {
            if (other is Tile) {
                return (type == other.type
                        && x == other.x
                        && y == other.y
                        && rotation == other.rotation)
            }
            return false
        }

        override fun hashCode(): Int {
            var result = 7
            var c = java.lang.Double.doubleToLongBits(x)
            result = 37 * result + (c xor c.ushr(32)).toInt()
            c = java.lang.Double.doubleToLongBits(y)
            result = 37 * result + (c xor c.ushr(32)).toInt()
            c = java.lang.Double.doubleToLongBits(rotation)
            result = 37 * result + (c xor c.ushr(32)).toInt()
            return 37 * result + Objects.hashCode(type)
        }
    }

    private var strokePaint: Paint
    private var fillPaint: Paint
    private var tiles: List<Tile>
    private val strokeWidth: Float

    private val width: Int
    private val height: Int
    private val fillColorFactory:(x: Int, y: Int) -> Int
    private val strokeColorFactory:(x: Int, y: Int) -> Int

    constructor(width: Int, height: Int, strokeWidth: Float = 1f, tileFillColorFactory:(x: Int, y: Int) -> Int = ::defaultFillColor, tileStrokeColorFactory:(x: Int, y: Int) -> Int = ::defaultStrokeColor, subdivisions: Int = 5) {
        this.width = width
        this.height = height
        this.strokeWidth = strokeWidth
        this.fillColorFactory = tileFillColorFactory
        this.strokeColorFactory = tileStrokeColorFactory

        // Tiles are generated for a space twice the requested size, centred at (width, height);
        // draw shifts them back into view.
        this.tiles = this.subdivide(createInitialTiles(width * 2, height * 2), subdivisions)

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Both factories are called once here with (0, 0) only to give the paints a starting
            // color; draw overwrites the color for each tile.
            color = tileFillColorFactory(0,0)
            style = Paint.Style.FILL
        }
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = tileStrokeColorFactory(0,0)
            style = Paint.Style.STROKE
            this.strokeWidth = this@PenroseTiles.strokeWidth
        }
    }

    private fun subdivide(tiles: ArrayList<Tile>, depth: Int): List<Tile> {
        if (depth <= 0) {
            return tiles
        } else {
            val newTiles = ArrayList<Tile>()
            for (tile in tiles) {
                val x = tile.x
                val y = tile.y
                val rotation = tile.rotation
                var dir = 1
                val newSize = tile.size / GOLDEN_RATIO
                // A dart becomes one kite at the same origin, turned half a turn (5 × 36°), and
                // two darts φ·size away at rotation −144° and +144°; dir flips sign between the
                // two passes.
                if (tile.type == Type.Dart) {
                    newTiles.add(Tile(Type.Kite, x, y, rotation + 5 * TILE_ANGLE, newSize))
                    // Add 2 new DART tiles.
                    for (j in 0..1) {
                        newTiles.add(Tile(Type.Dart,
                                x + GOLDEN_RATIO * cos(rotation - 4 * dir * TILE_ANGLE) * tile.size,
                                y - GOLDEN_RATIO * sin(rotation - 4 * dir * TILE_ANGLE) * tile.size,
                                rotation - 4 * dir * TILE_ANGLE, newSize))
                        dir *= -1
                    }
                } else {
                    // Add 2 new DART and 2 new KITE tiles.
                    for (j in 0..1) {
                        // For each sign, a kite yields a dart at the same origin turned ∓144° and
                        // a kite φ·size away along rotation ∓36°, turned ±108°.
                        newTiles.add(Tile(Type.Dart, x, y, rotation - 4 * dir * TILE_ANGLE, newSize))
                        newTiles.add(Tile(Type.Kite,
                                x + GOLDEN_RATIO * cos(rotation - dir * TILE_ANGLE) * tile.size,
                                y - GOLDEN_RATIO * sin(rotation - dir * TILE_ANGLE) * tile.size,
                                rotation + 3 * dir * TILE_ANGLE, newSize))
                        dir *= -1
                    }
                }
            }
            // distinct uses Tile.equals to drop tiles produced twice by adjacent parents before
            // the next round.
            return subdivide(ArrayList(newTiles.distinct()), depth - 1)
        }
    }

    private fun createInitialTiles(w: Int, h: Int): ArrayList<Tile> {
        val result = ArrayList<Tile>()
        var angle = Math.PI / 2.0 + TILE_ANGLE
        // Angles run from 0.7π to 2.7π in 0.4π steps, which gives six kites around the centre,
        // each of size w / 2.5.
        while (angle < 3.0 * Math.PI) {
            result.add(Tile(Type.Kite, w / 2.0, h / 2.0, angle, w / 2.5))
            angle += 2 * TILE_ANGLE
        }
        return result
    }

    fun draw(canvas: Canvas) {
        // Moves the tiling centre from (width, height) to (width / 2, 0), the top middle of the
        // view.
        canvas.translate(0.0f - (width/2f), 0.0f - height)

        // Row 0 serves kites (ordinal 0) and row 1 serves darts. Each row gives, in tile sizes,
        // the distances of the three corners after the origin, at rotation − 36°, rotation and
        // rotation + 36°. Because y is subtracted, angles turn counterclockwise on screen.
        val offsets = arrayOf(doubleArrayOf(GOLDEN_RATIO, GOLDEN_RATIO, GOLDEN_RATIO), doubleArrayOf(-GOLDEN_RATIO, -1.0, -GOLDEN_RATIO))
        var tileIdx = 0
        for (tile in tiles) {
            var angle = tile.rotation - TILE_ANGLE
            val path = Path()
            path.moveTo(tile.x.toFloat(), tile.y.toFloat())
            for (j in 0..2) {
                path.lineTo((tile.x + offsets[tile.type.ordinal][j] * tile.size * cos(angle)).toFloat(),
                        (tile.y - offsets[tile.type.ordinal][j] * tile.size * sin(angle)).toFloat())
                angle += TILE_ANGLE
            }
            path.close()
            fillPaint.color = fillColorFactory(tiles.size, tileIdx)
            canvas.drawPath(path, fillPaint)
            // A stroke width of 0 or less skips the outlines.
            if (strokeWidth > 0) {
                strokePaint.color = strokeColorFactory(tiles.size, tileIdx)
                canvas.drawPath(path, strokePaint)
            }
            tileIdx += 1
        }
    }

}
