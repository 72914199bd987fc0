/*
 * Grades a traced rune drawing against one pattern of line segments. The drawing is a 116 by 116
 * grid of per-pixel visit counts. evaluate checks the input, then derives three parts: accuracy
 * from each marked pixel's distance to the nearest segment, found by distance; completion from
 * points sampled along every segment that have a mark within radius 2; and cleanliness from stray
 * pixels and repeated visits. The parts are weighted into a score and mapped to a quality of 1 to
 * 5, which low completion caps, and percent rounds and clamps every value to 0..100.
 */
package com.example.resonantedge.menu;

public final class EngravingScore {
    public static final int SIZE = 116;
    /**
     * Each innermost array is one segment as {x0, y0, x1, y1} in grid coordinates, and the pattern
     * index selects a row.
     */
    public static final int[][][] ENGRAVING_RUNE_PATTERNS = {
            {{40,14,40,102},{40,44,78,18},{40,68,78,42},{78,18,78,34}},
            {{38,102,38,14},{38,14,80,42},{80,42,80,102},{38,66,60,50}},
            {{40,14,40,102},{40,30,80,54},{80,54,40,78},{40,90,62,76}},
            {{40,14,40,102},{40,16,80,44},{40,48,80,76},{80,44,80,58}},
            {{38,14,38,102},{38,14,78,40},{78,40,38,64},{38,64,80,102}},
            {{78,16,34,58},{34,58,78,100},{54,38,78,38},{54,78,78,78}},
            {{32,18,84,100},{84,18,32,100},{58,18,58,40},{58,78,58,102}},
            {{32,100,32,18},{32,18,84,70},{84,70,84,18},{84,70,58,96}},
            {{34,16,34,102},{82,16,82,102},{34,38,82,76},{34,72,58,52}},
            {{58,14,58,102},{32,34,84,76},{32,76,58,56},{58,86,76,100}},
            {{58,14,58,102},{30,44,58,14},{58,14,86,44},{42,58,58,76},{74,58,58,76}},
            {{38,14,38,102},{38,14,80,52},{80,52,58,74},{38,72,60,94}},
            {{58,14,86,42},{86,42,58,70},{58,70,30,42},{30,42,58,14},{58,70,58,102}},
            {{32,16,58,42},{58,42,32,68},{84,48,58,74},{58,74,84,100}},
            {{58,14,58,102},{30,28,58,58},{86,28,58,58},{40,82,58,64},{76,82,58,64}},
            {{80,14,38,44},{38,44,78,72},{78,72,36,102},{58,30,58,58}},
            {{36,14,36,102},{36,14,80,42},{80,42,36,58},{36,58,80,80},{80,80,36,102}},
            {{32,102,32,18},{32,18,58,48},{58,48,84,18},{84,18,84,102},{32,76,58,48},{58,48,84,76}},
            {{58,14,86,48},{86,48,58,82},{58,82,30,48},{30,48,58,14},{58,82,38,102},{58,82,78,102}},
            {{32,18,32,100},{84,18,84,100},{32,18,84,100},{84,18,32,100}}
    };

    public record Result(int accuracy, int completion, int cleanliness, int score, int quality) {
    }

    public static Result evaluate(int pattern, byte[] visits) {
        if (pattern < 0 || pattern >= ENGRAVING_RUNE_PATTERNS.length || visits.length != SIZE * SIZE) {
            throw new IllegalArgumentException("Invalid engraving dimensions");
        }
        int used = 0;
        int stray = 0;
        int overlap = 0;
        int marks = 0;
        double accuracy = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int count = visits[y * SIZE + x];
                // Negative counts are rejected, and so is any mark on the outer border of the
                // grid.
                if (count < 0 || count > 0 && (x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1)) {
                    throw new IllegalArgumentException("Invalid engraving visit");
                }
                if (count == 0) {
                    continue;
                }
                used++;
                marks += count;
                // A pixel visited 3 times adds 3 to marks and 2 to overlap.
                overlap += count - 1;
                double deviation = distance(pattern, x, y);
                // A pixel adds 1 when it lies on a segment and loses a quarter per unit of
                // distance, reaching 0 at distance 4; distance 1 adds 0.75. Pixels more than 3
                // away also count as stray.
                accuracy += 1 - Math.min(1, deviation / 4);
                if (deviation > 3) {
                    stray++;
                }
            }
        }
        if (used == 0) {
            // An empty drawing gets full cleanliness but a score of zero and the lowest quality.
            return new Result(0, 0, 100, 0, 1);
        }
        int covered = 0;
        int samples = 0;
        for (int[] segment : ENGRAVING_RUNE_PATTERNS[pattern]) {
            // steps is the segment length rounded up, at least 1, and the loop takes steps + 1
            // samples including both ends; the segment {40,14,40,102} has length 88 and gives 89
            // samples.
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(segment[2] - segment[0], segment[3] - segment[1])));
            for (int step = 0; step <= steps; step++) {
                int x = (int) Math.round(segment[0] + (double) (segment[2] - segment[0]) * step / steps);
                int y = (int) Math.round(segment[1] + (double) (segment[3] - segment[1]) * step / steps);
                samples++;
                boolean hit = false;
                for (int oy = -2; oy <= 2; oy++) {
                    for (int ox = -2; ox <= 2; ox++) {
                        int nx = x + ox;
                        int ny = y + oy;
                        // A sample is covered if any marked pixel lies within Euclidean distance
                        // 2, which is the 13 offsets with ox² + oy² ≤ 4 that fall inside the grid.
                        hit |= ox * ox + oy * oy <= 4 && nx >= 0 && nx < SIZE && ny >= 0 && ny < SIZE && visits[ny * SIZE + nx] > 0;
                    }
                }
                if (hit) {
                    covered++;
                }
            }
        }
        int accuracyScore = percent(accuracy / used * 100);
        int completionScore = percent(covered * 100.0 / samples);
        // Strays cost up to 90 points and overlap up to 35 points. With used 100, stray 10,
        // overlap 20 and marks 120 the result is 100 × (1 − 0.09 − 0.0583) ≈ 85.
        int cleanScore = percent(100 * (1 - (double) stray / used * 0.9 - Math.min(1, (double) overlap / marks) * 0.35));
        // With accuracy 90, completion 80 and cleanliness 85, the score is 49.5 + 24 + 12.75 =
        // 86.25, which rounds to 86. That gives quality 3, and the completion cap for 80 is also
        // 3.
        int score = percent(accuracyScore * 0.55 + completionScore * 0.30 + cleanScore * 0.15);
        // Low completion caps the quality regardless of the overall score.
        int maximumQuality = completionScore < 58 ? 1 : completionScore < 75 ? 2 : completionScore < 86 ? 3 : completionScore < 98 ? 4 : 5;
        int quality = score >= 97 ? 5 : score >= 89 ? 4 : score >= 74 ? 3 : score >= 58 ? 2 : 1;
        quality = Math.min(quality, maximumQuality);
        return new Result(accuracyScore, completionScore, cleanScore, score, quality);
    }

    private static int percent(double value) {
        // Math.round rounds halves upward, and the clamp turns negative results, such as a heavily
        // penalised cleanliness, into 0.
        return Math.max(0, Math.min(100, (int) Math.round(value)));
    }

    /**
     * Projects the point onto each segment with the projection clamped to [0,1], so points beyond
     * an end measure to that endpoint, and a zero-length segment measures to its start. The
     * smallest distance over all segments of the pattern is returned.
     */
    private static double distance(int pattern, double x, double y) {
        double nearest = Double.MAX_VALUE;
        for (int[] segment : ENGRAVING_RUNE_PATTERNS[pattern]) {
            double dx = segment[2] - segment[0];
            double dy = segment[3] - segment[1];
            double lengthSquared = dx * dx + dy * dy;
            double projection = lengthSquared == 0 ? 0
                    : Math.max(0, Math.min(1, ((x - segment[0]) * dx + (y - segment[1]) * dy) / lengthSquared));
            nearest = Math.min(nearest, Math.hypot(x - segment[0] - dx * projection, y - segment[1] - dy * projection));
        }
        return nearest;
    }
}
