package com.facebook.rebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SteppingLooperTest {

	@Test
	public void stepAdvancesTheSpringsToRest() {
		SteppingLooper looper = new SteppingLooper();
		assertFalse(looper.step(16));
		BaseSpringSystem system = new BaseSpringSystem(looper);
		final List<String> heard = new ArrayList<String>();
		Spring spring = system.createSpring();
		spring.addListener(new SpringListener() {
			public void onSpringAtRest(Spring s) {
				heard.add("rest");
			}

			public void onSpringActivate(Spring s) {
				heard.add("activate");
			}

			public void onSpringUpdate(Spring s) {
			}

			public void onSpringEndStateChange(Spring s) {
			}
		});
		spring.setEndValue(1);
		// each step is one 16 ms loop of a system of its own
		BaseSpringSystem reference = new BaseSpringSystem(new SteppingLooper());
		Spring twin = reference.createSpring().setEndValue(1);
		int steps = 0;
		while (!looper.step(16)) {
			reference.loop(16);
			assertEquals(twin.getCurrentValue(), spring.getCurrentValue(), 1e-9);
			assertTrue(++steps < 1000);
		}
		assertEquals(1, spring.getCurrentValue(), 0.01);
		assertTrue(spring.isAtRest());
		assertEquals("[activate, rest]", heard.toString());
		// once stopped, nothing runs
		assertFalse(looper.step(16));
	}
}
