/*
 * Closed set of shape descriptions for particle drawing. Because the interface is sealed, a switch
 * over it can cover all eight records without a default branch. Coordinates are raw double arrays,
 * which records compare and hash by reference, not by contents.
 */
package com.syvolor.jmanhunt.particles;

import java.util.List;

public sealed interface ParticleShape permits ParticleShape.Line,
		ParticleShape.Point, ParticleShape.Sphere, ParticleShape.Circle,
		ParticleShape.Rectangle, ParticleShape.Box, ParticleShape.Fountain,
		ParticleShape.Custom {
	record Line(double[] p1, double[] p2) implements ParticleShape {
	}

	record Point(double[] p) implements ParticleShape {
	}

	record Sphere(double[] center, double radius) implements ParticleShape {
	}

	record Circle(double[] center, double radius, double[] normal, double[] ref)
			implements ParticleShape {
	}

	/**
	 * Lies flat at height y, spanning corners (x1, z1) to (x2, z2).
	 */
	record Rectangle(double x1, double z1, double x2, double z2, double y)
			implements ParticleShape {
	}

	record Box(double[] min, double[] max) implements ParticleShape {
	}

	record Fountain(double[] origin, double height, double spread)
			implements ParticleShape {
	}

	record Custom(List<double[]> points, double[] anchor) implements ParticleShape {
	}
}
