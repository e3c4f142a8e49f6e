/*
 * Stores one AGSL fragment program per image effect as a string constant and returns the one
 * matching a ShaderDef from getShaderSource. getShaderSource puts PREMULTIPLY_HEADER in front of
 * the effect body so the effect can call unpremultiply and premultiply. Most effects follow the
 * same steps: sample content, unpremultiply, change the colour or the sampling position, then
 * premultiply again using the alpha of the unshifted sample. RIPPLE and HEAT_HAZE only move the
 * sampling position and return the sample as it is. Parameters go through mix(a, b, p), so the
 * ranges given below assume intensity, param1 and param2 run from 0 to 1.
 */
package org.lansaza.lib.options

/**
 * AGSL shader source code for each [ShaderDef].
 * Each source declares `uniform shader content` as the input and produces
 * a distorted/modified output using `content.eval()`.
 *
 * All shaders receive scaled coordinates: they divide `coord` by `coordScale`
 * internally and use the `coordScale` uniform again when sampling with `eval()`.
 *
 * Uniforms declared (only what each shader needs):
 * - `resolution` (float2)
 * - `coordScale` (float)
 * - `scroll` (float) — animation value
 * - `intensity` (float) — effect strength
 * - `param1` (float) — secondary parameter
 * - `param2` (float) — tertiary parameter
 * - `color1r/g/b/a` (float) — primary parameter color
 * - `color2r/g/b/a` (float) — secondary parameter color
 */
object ShaderSources {

    /**
     * Darkens the image towards its edges. The radius of the darkened edge grows from 0.2 to 0.7
     * as param2 rises. The width of the fade is param1 times 0.5, with a floor of 0.01 so the two
     * smoothstep edges never meet. uv is divided by the resolution of each axis separately, so on
     * a screen that is not square the clear area is an ellipse. For example, param2 0.5 gives
     * radius 0.45, and param1 0.4 gives softness 0.2. At d 0.3, smoothstep(0.25, 0.45, 0.3) is
     * about 0.156, so v is about 0.84. With intensity 1 that pixel keeps 84% of its colour.
     */
    const val VIGNETTE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float2 uv = coord / resolution;
            float2 center = uv - 0.5;
            float d = length(center);
            float radius = mix(0.2, 0.7, param2);
            float softness = max(param1 * 0.5, 0.01);
            float v = 1.0 - smoothstep(radius - softness, radius, d);
            float factor = mix(1.0, v, intensity);
            float3 rgb = c.rgb * factor;
            rgb = premultiply(rgb, origAlpha);
            return float4(rgb, origAlpha);
        }
    """

    /**
     * Draws horizontal scanlines with a period of 2 to 8 px, set by param1. Adding scroll times
     * spacing before the mod means each whole step of scroll moves the lines by one full period.
     * The line value blends a sine wave with a hard step, and the step always has at least half
     * the weight. Red is sampled shifted left and blue shifted right, each by color1 r or b times
     * alpha and scaled by line. For example, spacing 2 at y 3 gives normalized 0.5 and softLine
     * 0.5. hardLine is 1, so line is 0.75. At intensity 1 the factor is 0.75 × 1.3 = 0.975.
     */
    const val SCANLINE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        float4 main(float2 coord) {
            coord /= coordScale;
            float spacing = mix(2.0, 8.0, param1);
            float scrollOffset = scroll * spacing;
            float y = mod(coord.y + scrollOffset, spacing);
            float normalized = y / spacing;
            float softLine = 0.5 + 0.5 * sin(normalized * 6.2831853);
            float hardLine = step(0.5, normalized);
            float line = mix(softLine, hardLine, 0.5 + param2 * 0.5);
            float brightBoost = mix(1.0, 1.3, intensity);
            float factor = mix(1.0, line * brightBoost, intensity);
            float3 fringeColor = float3(color1r, color1g, color1b);
            float fringeAlpha = color1a;
            float rOffset = fringeColor.r * fringeAlpha * spacing * 2.0 * line;
            float bOffset = fringeColor.b * fringeAlpha * spacing * 2.0 * line;
            float2 rCoord = float2(clamp(coord.x - rOffset, 0.0, resolution.x), coord.y);
            float2 bCoord = float2(clamp(coord.x + bOffset, 0.0, resolution.x), coord.y);
            float4 cR = content.eval(rCoord * coordScale);
            float4 cG = content.eval(coord * coordScale);
            float4 cB = content.eval(bCoord * coordScale);
            float origAlpha = cG.a;
            cR.rgb = unpremultiply(cR);
            cG.rgb = unpremultiply(cG);
            cB.rgb = unpremultiply(cB);
            float3 rgb = float3(cR.r, cG.g, cB.b) * factor;
            rgb *= mix(float3(1.0), fringeColor, (1.0 - line) * intensity);
            rgb = premultiply(rgb, origAlpha);
            return float4(rgb, origAlpha);
        }
    """

    /**
     * Bends the image outwards like a curved screen. x is multiplied by the aspect ratio before
     * the squared radius is taken, so the bend is round on wide screens. The sample point is
     * pushed out from the centre by 1 + r² × intensity × 2. Points that land outside the unit
     * square get a cornerMask near 0. For example, on a square screen at uv (1, 0.5) with
     * intensity 1, r² is 0.25 and the scale is 1.5. The sample x becomes 1.25, so edgeX is 0 and
     * the pixel turns transparent. cropWidth sets the fade width at the border, with a floor of
     * 0.001.
     */
    const val CRT_CURVATURE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        float4 main(float2 coord) {
            coord /= coordScale;
            float2 uv = coord / resolution;
            float aspect = resolution.x / resolution.y;
            float2 centered = uv - 0.5;
            centered.x *= aspect;
            float r2 = dot(centered, centered);
            float distort = 1.0 + r2 * intensity * 2.0;
            float2 distorted = centered * distort;
            distorted.x /= aspect;
            distorted += 0.5;
            float cropWidth = max(param2 * 0.1, 0.001);
            float edgeX = smoothstep(0.0, cropWidth, distorted.x) * smoothstep(0.0, cropWidth, 1.0 - distorted.x);
            float edgeY = smoothstep(0.0, cropWidth, distorted.y) * smoothstep(0.0, cropWidth, 1.0 - distorted.y);
            float cornerMask = edgeX * edgeY;
            float2 sampleCoord = distorted * resolution;
            float4 c = content.eval(sampleCoord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float edgeDist = length((uv - 0.5) * 2.0);
            float edgeDarken = 1.0 - param1 * edgeDist * edgeDist;
            c.rgb *= edgeDarken;
            float3 tint = float3(color1r, color1g, color1b);
            float tintAmount = color1a * (1.0 - edgeDarken);
            c.rgb = mix(c.rgb, tint * c.rgb, tintAmount);
            c.rgb *= cornerMask;
            c.rgb = premultiply(c.rgb, origAlpha * cornerMask);
            return float4(c.rgb, origAlpha * cornerMask);
        }
    """

    /**
     * Moves the sample point along the line out from the centre by a sine wave. The rings per unit
     * of distance run from 2 to 30, set by param1. Each whole step of scroll is one full cycle.
     * The wave dies out past decayStart, which shrinks from 1.5 to 0.15 as param2 rises. At the
     * exact centre a fixed direction is used, because normalize would fail on a zero vector. The
     * most the point can move is intensity × 15 px, and clamp keeps it inside the frame. For
     * example, dist 0.1, param1 0, param2 1 and intensity 1 give a wave of about 0.25, a shift of
     * about 3.7 px.
     */
    const val RIPPLE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        float4 main(float2 coord) {
            coord /= coordScale;
            float2 uv = coord / resolution;
            float2 center = uv - 0.5;
            float dist = length(center);
            float freq = mix(2.0, 30.0, param1);
            float phase = scroll * 6.2831853;
            float decayStart = mix(1.5, 0.15, param2);
            float decay = 1.0 - smoothstep(0.0, decayStart, dist);
            float wave = sin(dist * freq * 6.2831853 + phase) * decay;
            float amp = intensity * 15.0;
            float2 dir = dist > 0.001 ? normalize(center) : float2(0.0, 1.0);
            float2 displaced = coord + dir * wave * amp;
            displaced = clamp(displaced, float2(0.0), resolution);
            float4 c = content.eval(displaced * coordScale);
            return c;
        }
    """

    /**
     * Samples red and blue from opposite sides of the pixel, and green from the pixel itself. The
     * angle of the split is param2 times a full turn. The split distance is intensity × 20 px
     * times a falloff. At param1 0 the falloff is 1 everywhere. At param1 1 it is dist × 2, which
     * is 0 at the centre and 1 at the middle of each edge. For example, intensity 0.5, param1 0
     * and param2 0 take red from 10 px to the left and blue from 10 px to the right. Alpha comes
     * from the green sample, so the outline of the image does not move.
     */
    const val CHROMATIC_ABERRATION = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        float4 main(float2 coord) {
            coord /= coordScale;
            float2 uv = coord / resolution;
            float2 center = uv - 0.5;
            float dist = length(center);
            float falloff = mix(1.0, dist * 2.0, param1);
            float spread = intensity * 20.0 * falloff;
            float angle = param2 * 6.2831853;
            float2 dir = float2(cos(angle), sin(angle));
            float2 rCoord = clamp(coord - dir * spread, float2(0.0), resolution);
            float2 gCoord = coord;
            float2 bCoord = clamp(coord + dir * spread, float2(0.0), resolution);
            float4 cR = content.eval(rCoord * coordScale);
            float4 cG = content.eval(gCoord * coordScale);
            float4 cB = content.eval(bCoord * coordScale);
            float origAlpha = cG.a;
            cR.rgb = unpremultiply(cR);
            cG.rgb = unpremultiply(cG);
            cB.rgb = unpremultiply(cB);
            float3 rgb = float3(cR.r, cG.g, cB.b);
            rgb = premultiply(rgb, origAlpha);
            return float4(rgb, origAlpha);
        }
    """

    /**
     * Moves each pixel by a random offset that is the same across a square block. Here intensity
     * sets the block size, from 1 to 16 px, not the strength. param1 × 10 px sets the strength.
     * hash gives a value in [0, 1), which is mapped to [-1, 1). The y offset uses seed + 7, so it
     * is drawn separately from x. The seed is scroll × 100, so any change to scroll changes the
     * pattern. For example, intensity 1 makes pixels 0 to 15 in each axis share one offset. With
     * param1 0.5 that offset reaches up to 5 px. The tint is multiplied in, with color1a × 0.3 as
     * the blend weight.
     */
    const val FROSTED_GLASS = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        float hash(float2 p, float seed) {
            float3 p3 = fract(float3(p.x, p.y, seed) * 0.1031);
            p3 += dot(p3, p3.yzx + 33.33);
            return fract((p3.x + p3.y) * p3.z);
        }
        float4 main(float2 coord) {
            coord /= coordScale;
            float noiseScale = mix(1.0, 16.0, intensity);
            float2 noiseCoord = floor(coord / noiseScale);
            float seed = scroll * 100.0;
            float noiseX = (hash(noiseCoord, seed) - 0.5) * 2.0;
            float noiseY = (hash(noiseCoord, seed + 7.0) - 0.5) * 2.0;
            float displacement = param1 * 10.0;
            float2 displaced = coord + float2(noiseX, noiseY) * displacement;
            displaced = clamp(displaced, float2(0.0), resolution);
            float4 c = content.eval(displaced * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float3 tint = float3(color1r, color1g, color1b);
            c.rgb = mix(c.rgb, c.rgb * tint, color1a * 0.3);
            c.rgb = premultiply(c.rgb, origAlpha);
            return float4(c.rgb, origAlpha);
        }
    """

    /**
     * Moves pixels only sideways, by an amount that depends on their row, which gives wavy
     * vertical edges. param1 sets 2 to 20 cycles over the height. A second wave runs at 2.7 times
     * that frequency, with its own phase speed and a fixed offset. It is mixed in at 30% when
     * param2 is 1. Both inputs stay in [-1, 1], so the blend does too, and the shift never goes
     * past intensity × 20 px. For example, intensity 0.5 moves pixels at most 10 px left or right
     * before clamping.
     */
    const val HEAT_HAZE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        float4 main(float2 coord) {
            coord /= coordScale;
            float2 uv = coord / resolution;
            float freq = mix(2.0, 20.0, param1);
            float amp = intensity * 20.0;
            float phase = scroll * 6.2831853;
            float wave1 = sin(uv.y * freq * 6.2831853 + phase);
            float wave2 = sin(uv.y * freq * 2.7 * 6.2831853 + phase * 1.3 + 1.7);
            float wave = mix(wave1, wave1 * 0.7 + wave2 * 0.3, param2);
            float2 displaced = coord + float2(wave * amp, 0.0);
            displaced = clamp(displaced, float2(0.0), resolution);
            float4 c = content.eval(displaced * coordScale);
            return c;
        }
    """

    /**
     * Adds random grain in blocks of 1 to 8 px, set by param1. The grain changes whenever scroll
     * changes. Each hash value in [-1, 1) is bent by pow(|g|, 1 / contrast) and keeps its sign. At
     * param2 0 the exponent is 2, which shrinks weak grain. At param2 1 it is 0.5, which
     * strengthens it. The grain is coloured by blending white towards color1 using color1a. The
     * most it adds is intensity × 0.3, and the result is clamped to [0, 1]. For example, grain
     * 0.25 at param2 1 becomes 0.5, which adds 0.15 to each channel at intensity 1.
     */
    const val FILM_GRAIN = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        float hash(float2 p, float seed) {
            float3 p3 = fract(float3(p.x, p.y, seed) * 0.1031);
            p3 += dot(p3, p3.yzx + 33.33);
            return fract((p3.x + p3.y) * p3.z);
        }
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float grainScale = mix(1.0, 8.0, param1);
            float2 grainCoord = floor(coord / grainScale);
            float grain = hash(grainCoord, scroll * 100.0);
            grain = (grain - 0.5) * 2.0;
            float contrast = mix(0.5, 2.0, param2);
            grain = sign(grain) * pow(abs(grain), 1.0 / contrast);
            float3 grainColor = mix(float3(1.0), float3(color1r, color1g, color1b), color1a);
            c.rgb += grain * intensity * 0.3 * grainColor;
            c.rgb = clamp(c.rgb, float3(0.0), float3(1.0));
            c.rgb = premultiply(c.rgb, origAlpha);
            return float4(c.rgb, origAlpha);
        }
    """

    /**
     * Cuts the image into tearFreq horizontal bands, 2 to 30 of them, set by param1. A band shifts
     * when its random value reaches 1 − intensity × 0.6. Its shift is up to intensity × 75 px
     * either way. Each row also gets its own jitter of up to param2 × 7.5 px. Pixels whose shifted
     * x falls outside the frame have boundsMask 0 and become transparent, instead of being
     * clamped. The red and blue samples are also pushed apart by intensity × 8 px. For example,
     * intensity 1 sets the threshold to 0.4, the tear range to ±75 px, and the colour split to 8
     * px.
     */
    const val VHS_GLITCH = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        float hash(float2 p, float seed) {
            float3 p3 = fract(float3(p.x, p.y, seed) * 0.1031);
            p3 += dot(p3, p3.yzx + 33.33);
            return fract((p3.x + p3.y) * p3.z);
        }
        float4 main(float2 coord) {
            coord /= coordScale;
            float2 uv = coord / resolution;
            float phase = scroll * 100.0;
            float tearFreq = mix(2.0, 30.0, param1);
            float tearLine = floor(uv.y * tearFreq);
            float tearRand = hash(float2(tearLine, 0.0), phase);
            float tearActive = step(1.0 - intensity * 0.6, tearRand);
            float tearOffset = (hash(float2(tearLine, 1.0), phase) - 0.5) * intensity * 150.0;
            float jitter = (hash(float2(coord.y, 0.0), phase * 1.7) - 0.5) * param2 * 15.0;
            float totalOffset = tearActive * tearOffset + jitter;
            float2 displaced = float2(coord.x + totalOffset, coord.y);
            float boundsMask = step(0.0, displaced.x) * step(displaced.x, resolution.x);
            float chromaSpread = intensity * 8.0;
            float2 rCoord = clamp(float2(displaced.x - chromaSpread, displaced.y), float2(0.0), resolution);
            float2 gCoord = clamp(displaced, float2(0.0), resolution);
            float2 bCoord = clamp(float2(displaced.x + chromaSpread, displaced.y), float2(0.0), resolution);
            float4 cR = content.eval(rCoord * coordScale);
            float4 cG = content.eval(gCoord * coordScale);
            float4 cB = content.eval(bCoord * coordScale);
            float origAlpha = cG.a;
            cR.rgb = unpremultiply(cR);
            cG.rgb = unpremultiply(cG);
            cB.rgb = unpremultiply(cB);
            float3 rgb = float3(cR.r, cG.g, cB.b);
            rgb *= boundsMask;
            float finalAlpha = origAlpha * boundsMask;
            rgb = premultiply(rgb, finalAlpha);
            return float4(rgb, finalAlpha);
        }
    """

    /**
     * Gives every pixel in a cell the colour at the cell centre. The cell size runs from 1 to 64
     * px, set by intensity. The grid is measured from the centre of the view. For example, with
     * size 10 a pixel 13 px right of centre falls in the cell whose centre is 15 px right. The
     * number of colour steps is floor(mix(64, 2, param2²)), but never below 2. param2 0.5 gives 48
     * steps. param1 darkens the cell corners to make round dots. shapeBlend keeps cells of 1 px
     * fully square and lets rounding take full effect at 4 px and up. Only rgb is darkened; alpha
     * is kept.
     */
    const val PIXELATE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        float4 main(float2 coord) {
            coord /= coordScale;
            float cellSize = mix(1.0, 64.0, intensity);
            float2 centered = coord - resolution * 0.5;
            float2 cellCenter = floor(centered / cellSize) * cellSize + cellSize * 0.5;
            float2 sampleCoord = cellCenter + resolution * 0.5;
            float4 c = content.eval(sampleCoord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float steps = max(2.0, floor(mix(64.0, 2.0, param2 * param2)));
            c.rgb = floor(c.rgb * steps) / steps;
            float2 offset = (centered - cellCenter) / (cellSize * 0.5);
            float dist = length(offset);
            float roundMask = 1.0 - smoothstep(0.8, 1.0, dist);
            float shapeBlend = smoothstep(1.0, 4.0, cellSize);
            float shapeMask = mix(1.0, roundMask, param1 * shapeBlend);
            c.rgb *= shapeMask;
            c.rgb = premultiply(c.rgb, origAlpha);
            return float4(c.rgb, origAlpha);
        }
    """

    /**
     * Maps the brightness of each pixel onto a gradient that runs from color1 (shadow) to color2
     * (highlight). param1 is the brightness where the two meet. The blend spreads (1 − param2) ×
     * 0.5 to either side of it. The floor of 0.001 turns param2 1 into a near-hard cut without
     * giving smoothstep equal edges. For example, param1 0.5 and param2 0 give smoothstep(0, 1,
     * lum), so lum 0.5 lands halfway between the two colours. intensity blends from the original
     * colour to the full duotone.
     */
    const val DUOTONE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        uniform float color2r;
        uniform float color2g;
        uniform float color2b;
        uniform float color2a;
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float lum = dot(c.rgb, float3(0.299, 0.587, 0.114));
            float spread = max((1.0 - param2) * 0.5, 0.001);
            float t = smoothstep(param1 - spread, param1 + spread, lum);
            float3 shadow = float3(color1r, color1g, color1b);
            float3 highlight = float3(color2r, color2g, color2b);
            float3 duotone = mix(shadow, highlight, t);
            float3 result = mix(c.rgb, duotone, intensity);
            result = premultiply(result, origAlpha);
            return float4(result, origAlpha);
        }
    """

    /**
     * Turns the image into a rotated grid of dots. intensity sets the spacing from 4 to 32 px, and
     * param1 + scroll sets the angle in full turns. Each pixel is rotated into grid space and
     * snapped to its cell centre. The centre is then rotated back by the inverse rotation, so the
     * whole cell samples one colour. The dot radius is 1 − lum, in units of half the spacing, so
     * darker cells get bigger dots. param2 blends the distance from round to square. For example,
     * lum 0.3 gives radius 0.7, and a pixel at distance 0.65 gets dotMask 0.5. blendFactor reaches
     * the full halftone once intensity is 0.15 or more.
     */
    const val HALFTONE = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float scroll;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        uniform float color2r;
        uniform float color2g;
        uniform float color2b;
        uniform float color2a;
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float spacing = mix(4.0, 32.0, intensity);
            float angle = (param1 + scroll) * 6.2831853;
            float cs = cos(angle);
            float sn = sin(angle);
            float2 centered = coord - resolution * 0.5;
            float2 rotCoord = float2(centered.x * cs - centered.y * sn, centered.x * sn + centered.y * cs);
            float2 cell = floor(rotCoord / spacing) * spacing + spacing * 0.5;
            float2 unrotCell = float2(cell.x * cs + cell.y * sn, -cell.x * sn + cell.y * cs);
            float2 sampleCoord = unrotCell + resolution * 0.5;
            float4 cellColor = content.eval(sampleCoord * coordScale);
            cellColor.rgb = unpremultiply(cellColor);
            float lum = dot(cellColor.rgb, float3(0.299, 0.587, 0.114));
            float2 off = (rotCoord - cell) / (spacing * 0.5);
            float circDist = length(off);
            float sqDist = max(abs(off.x), abs(off.y));
            float dist = mix(circDist, sqDist, param2);
            float dotRadius = 1.0 - lum;
            float dotMask = 1.0 - smoothstep(dotRadius - 0.1, dotRadius, dist);
            float3 dotColor = float3(color1r, color1g, color1b);
            float3 bgColor = float3(color2r, color2g, color2b);
            float3 halftone = mix(bgColor, dotColor, dotMask);
            float blendFactor = smoothstep(0.0, 0.15, intensity);
            float3 result = mix(c.rgb, halftone, blendFactor);
            result = premultiply(result, origAlpha);
            return float4(result, origAlpha);
        }
    """

    /**
     * Finds edges with a Sobel filter on the brightness of the 8 neighbours. The neighbours sit 1
     * to 5 px away, set by param2. The edge strength is ramped up over 0.3, starting at param1 ×
     * 2. For example, on a sharp edge from black to white, gx is 1 + 2 + 1 = 4. With param1 0.5
     * the threshold is 1, so edge is 1 and the pixel takes color1. Flat areas give 0 and take
     * color2. At intensity 1 the original image is fully replaced by these two colours.
     */
    const val EDGE_GLOW = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        uniform float color2r;
        uniform float color2g;
        uniform float color2b;
        uniform float color2a;
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float step = max(1.0, param2 * 4.0 + 1.0);
            float tl = dot(content.eval((coord + float2(-step, -step)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float tc = dot(content.eval((coord + float2(0.0, -step)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float tr = dot(content.eval((coord + float2(step, -step)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float ml = dot(content.eval((coord + float2(-step, 0.0)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float mr = dot(content.eval((coord + float2(step, 0.0)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float bl = dot(content.eval((coord + float2(-step, step)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float bc = dot(content.eval((coord + float2(0.0, step)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float br = dot(content.eval((coord + float2(step, step)) * coordScale).rgb, float3(0.299, 0.587, 0.114));
            float gx = -tl - 2.0*ml - bl + tr + 2.0*mr + br;
            float gy = -tl - 2.0*tc - tr + bl + 2.0*bc + br;
            float edge = sqrt(gx*gx + gy*gy);
            float threshold = param1 * 2.0;
            edge = smoothstep(threshold, threshold + 0.3, edge);
            float3 edgeColor = float3(color1r, color1g, color1b);
            float3 bgColor = float3(color2r, color2g, color2b);
            float3 result = mix(c.rgb, mix(bgColor, edgeColor, edge), intensity);
            result = premultiply(result, origAlpha);
            return float4(result, origAlpha);
        }
    """

    /**
     * Maps brightness onto a five-part false-colour ramp: black, blue, cyan, green, yellow, red,
     * with each part 0.2 wide. Brightness is first raised to the power 1 / contrast, with contrast
     * running from 0.5 to 2 as param1 rises. It is then shifted by up to ±0.25 by param2 and
     * clamped, so it always lands in one of the five parts. For example, lum 0.5 falls in the
     * cyan-to-green part at t 0.5, which gives (0, 1, 0.5). lum 1 gives pure red.
     */
    const val THERMAL = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float lum = dot(c.rgb, float3(0.299, 0.587, 0.114));
            float contrast = mix(0.5, 2.0, param1);
            lum = clamp(pow(lum, 1.0 / contrast), 0.0, 1.0);
            lum = clamp(lum + (param2 - 0.5) * 0.5, 0.0, 1.0);
            float3 thermal;
            if (lum < 0.2) {
                thermal = mix(float3(0.0), float3(0.0, 0.0, 1.0), lum / 0.2);
            } else if (lum < 0.4) {
                thermal = mix(float3(0.0, 0.0, 1.0), float3(0.0, 1.0, 1.0), (lum - 0.2) / 0.2);
            } else if (lum < 0.6) {
                thermal = mix(float3(0.0, 1.0, 1.0), float3(0.0, 1.0, 0.0), (lum - 0.4) / 0.2);
            } else if (lum < 0.8) {
                thermal = mix(float3(0.0, 1.0, 0.0), float3(1.0, 1.0, 0.0), (lum - 0.6) / 0.2);
            } else {
                thermal = mix(float3(1.0, 1.0, 0.0), float3(1.0, 0.0, 0.0), (lum - 0.8) / 0.2);
            }
            float3 result = mix(c.rgb, thermal, intensity);
            result = premultiply(result, origAlpha);
            return float4(result, origAlpha);
        }
    """

    /**
     * Subtracts the sample 2 px behind each pixel from the sample 2 px ahead, doubles the
     * difference and adds 0.5. Flat areas therefore come out mid-grey. param1 sets the light
     * direction as a fraction of a full turn. param2 blends in a version multiplied by color1 × 2.
     * For example, ahead 0.8 and behind 0.6 give 0.9. The result is not clamped before
     * premultiply.
     */
    const val EMBOSS = """
        uniform shader content;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        float4 main(float2 coord) {
            coord /= coordScale;
            float4 c = content.eval(coord * coordScale);
            float origAlpha = c.a;
            c.rgb = unpremultiply(c);
            float angle = param1 * 6.2831853;
            float2 dir = float2(cos(angle), sin(angle)) * 2.0;
            float4 ahead = content.eval((coord + dir) * coordScale);
            float4 behind = content.eval((coord - dir) * coordScale);
            ahead.rgb = unpremultiply(ahead);
            behind.rgb = unpremultiply(behind);
            float3 emboss = (ahead.rgb - behind.rgb) * 2.0 + 0.5;
            float3 highlight = float3(color1r, color1g, color1b);
            emboss = mix(emboss, emboss * highlight * 2.0, param2);
            float3 result = mix(c.rgb, emboss, intensity);
            result = premultiply(result, origAlpha);
            return float4(result, origAlpha);
        }
    """

    /**
     * Liquid Glass: refracts the `background` shader along a luminance gradient,
     * then tints it, adds a sheen and noise, and masks the result by the alpha of `content`.
     * Not part of [getShaderSource]; it carries no premultiply helpers.
     */
    const val LIQUID_GLASS = """
        uniform shader content;
        uniform shader background;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        // Background coordinate transform (view-pixels → bitmap-pixels)
        uniform float2 bgScale;
        uniform float2 bgOffset;
        // Background bitmap dimensions (for computing wallpaper-space UV)
        uniform float2 bgResolution;
        float hash(float2 p) {
            return fract(sin(dot(p, float2(12.9898, 78.233))) * 43758.5453);
        }
        float2 toBgCoord(float2 c) {
            return c * bgScale + bgOffset;
        }
        float lum(float4 c) {
            return dot(c.rgb / (c.a + 0.001), float3(0.2126, 0.7152, 0.0722));
        }
        float4 main(float2 coord) {
            coord /= coordScale;
            float shape = content.eval(coord * coordScale).a;
            if (shape < 0.01) return float4(0.0);
            float2 uv = coord / resolution;
            // Sobel gradient on blurred background for refraction direction.
            // Works identically in AGSL and GLSL — no shape alpha needed.
            // Large sample distance (8px) to get meaningful gradient on blurred content.
            float texel = 8.0;
            float lumL = lum(background.eval(toBgCoord(coord + float2(-texel, 0.0))));
            float lumR = lum(background.eval(toBgCoord(coord + float2( texel, 0.0))));
            float lumU = lum(background.eval(toBgCoord(coord + float2(0.0, -texel))));
            float lumD = lum(background.eval(toBgCoord(coord + float2(0.0,  texel))));
            float2 normal = float2(lumR - lumL, lumD - lumU);
            // Refraction — displace UV by surface normal
            float refractionStrength = param1 * 40.0;
            float2 refractedCoord = coord + normal * refractionStrength;
            refractedCoord = clamp(refractedCoord, float2(0.0), resolution);
            // Sample blurred background
            float4 bg = background.eval(toBgCoord(refractedCoord));
            float3 rgb = bg.rgb / (bg.a + 0.001);
            // Saturation boost
            float l = dot(rgb, float3(0.2126, 0.7152, 0.0722));
            rgb = mix(float3(l), rgb, 1.4);
            // Glass tint (screen blend)
            float3 tint = float3(color1r, color1g, color1b);
            float3 screenBlend = 1.0 - (1.0 - rgb) * (1.0 - tint);
            rgb = mix(rgb, screenBlend, color1a * 0.5);
            // Glass sheen: specular gradient from top-left, in wallpaper UV space
            // so it matches between AGSL (PaintView) and GLSL (viewport) paths
            float2 wpUV = toBgCoord(coord) / bgResolution;
            float sheen = pow(max((1.0 - wpUV.y) * 0.55 + (1.0 - wpUV.x) * 0.45, 0.0), 3.0);
            rgb += sheen * param2 * 0.5;
            // Frosted noise
            float noise = hash(coord) - 0.5;
            rgb += noise * 0.03;
            // Apply dim via intensity
            rgb *= intensity;
            rgb = clamp(rgb, 0.0, 1.0);
            return float4(rgb * shape, shape);
        }
    """

    /**
     * Returns the AGSL source for [def] with the premultiply helpers prepended,
     * or an empty string for [ShaderDef.NONE].
     */
    fun getShaderSource(def: ShaderDef): String {
        // Returns an empty string for NONE, without the helpers. Every other effect gets
        // PREMULTIPLY_HEADER first, because its body calls unpremultiply and premultiply without
        // declaring them. The premultiply factor matches the unpremultiply divisor, so passing the
        // same alpha to both gives back the original rgb, even when alpha is 0.
        return if (def == ShaderDef.NONE) "" else PREMULTIPLY_HEADER + when (def) {
        ShaderDef.NONE -> ""
        ShaderDef.VIGNETTE -> VIGNETTE

        // Both constants get exactly the same source, so any difference between how they look has
        // to come from the uniform values they are given.
        ShaderDef.SCANLINE, ShaderDef.SCANLINE_FADE -> SCANLINE

        ShaderDef.CRT_CURVATURE -> CRT_CURVATURE

        ShaderDef.RIPPLE -> RIPPLE

        ShaderDef.CHROMATIC_ABERRATION -> CHROMATIC_ABERRATION

        ShaderDef.FROSTED_GLASS -> FROSTED_GLASS

        ShaderDef.HEAT_HAZE -> HEAT_HAZE

        ShaderDef.FILM_GRAIN -> FILM_GRAIN

        ShaderDef.VHS_GLITCH -> VHS_GLITCH

        ShaderDef.PIXELATE -> PIXELATE

        ShaderDef.DUOTONE -> DUOTONE

        ShaderDef.HALFTONE -> HALFTONE

        ShaderDef.EDGE_GLOW -> EDGE_GLOW

        ShaderDef.THERMAL -> THERMAL

        ShaderDef.EMBOSS -> EMBOSS
    }
    }

    /**
     * Premultiply/unpremultiply helpers prepended to the shaders returned by [getShaderSource].
     * Shaders unpremultiply on input and re-premultiply on output.
     */
    private const val PREMULTIPLY_HEADER = """
        float3 unpremultiply(float4 c) { return c.rgb / (c.a + 0.0019); }
        float3 premultiply(float3 rgb, float a) { return rgb * (a + 0.0019); }
    """
}
