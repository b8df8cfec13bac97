/*
 * Uses reflection to compare each int field of each nested class in the built resource table with
 * the field of the same name in the committed table. Nested classes or fields the committed table
 * lacks, and non-int fields, are skipped. The final check requires at least one compared pair, so
 * a run that matches nothing cannot pass.
 */
package kr.co.garsatix.donghwahero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Every resource that aapt builds keeps the number that the committed R.java gives it. */
public class ResourceTableTest {

	@Test
	public void generatedTableKeepsTheCommittedNumbers() throws Exception {
		int compared = 0;
		for (Class<?> built : kr.co.welrirex.playerres.R.class.getDeclaredClasses()) {
			Class<?> committed;
			try {
				committed = Class.forName("kr.co.renrivik.donghwahero.glrepair.R$" + built.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field field : built.getFields()) {
				Field twin;
				try {
					twin = committed.getField(field.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				if (field.getType() != int.class)
					continue;
				assertEquals(built.getSimpleName() + "." + field.getName(), twin.getInt(null), field.getInt(null));
				compared++;
			}
		}
		assertTrue(compared > 0);
	}
}
