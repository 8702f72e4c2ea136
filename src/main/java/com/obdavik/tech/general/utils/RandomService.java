/*
 * Helpers that share one static Random: rand picks an inclusive int, and shuffle permutes an
 * Integer array in place.
 */
package com.obdavik.tech.general.utils;

import java.util.Random;

public class RandomService {
	private static Random s_random = new Random();

	/**
	 * Inclusive at both ends: rand(1, 3) gives 1, 2 or 3.
	 */
	public static int rand(int min, int max) {
		// nextInt needs a positive bound, so max must be at least min.
		return min + s_random.nextInt(max - min + 1);
	}

	/**
	 * Shuffles the array in place.
	 */
	public static void shuffle(Integer[] array) {
		for (int i = array.length - 1; i > 0; i--) {
			// Drawing j from 0..i inclusive is the Fisher-Yates step, which gives every ordering
			// an equal chance.
			int j = s_random.nextInt(i + 1);
			Integer temp = array[i];
			array[i] = array[j];
			array[j] = temp;
		}
	}
}
