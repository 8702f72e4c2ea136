/*
 * Static helpers that build boxed Integer ranges, filter a value out of them, and wrap numbers
 * into a range with a non-negative modulo.
 */
package com.obdavik.tech.general.utils;

import java.util.ArrayList;
import java.util.List;

public class NumberService {

	/**
	 * Inclusive at both ends: range(1, 3) gives {1, 2, 3}.
	 */
	public static Integer[] range(int from, int to) {
		// Math.max keeps the length at zero when to is below from, so range(5, 3) returns an empty
		// array.
		Integer[] numbers = new Integer[Math.max(0, to - from + 1)];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = from + i;
		}
		return numbers;
	}

	/**
	 * A copy of the array without any entry equal to number.
	 */
	public static Integer[] removeNumber(Integer[] numbers, int number) {
		List<Integer> rest = new ArrayList<Integer>();
		for (Integer n : numbers) {
			// The comparison unboxes n, so a null entry in numbers would throw.
			if (n != number) {
				rest.add(n);
			}
		}
		return rest.toArray(new Integer[rest.size()]);
	}

	/**
	 * Never negative for a positive n: mod(-1, 3) gives 2.
	 */
	public static int mod(int a, int n) {
		// For a = -1 and n = 3: -1 % 3 is -1, adding 3 gives 2, and 2 % 3 stays 2.
		return ((a % n) + n) % n;
	}
}
