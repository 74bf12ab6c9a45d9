package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * An iterator routine returns its rows through set iteration, with its environment and the
 * state it keeps across the calls.
 */
class IteratorTest {

	@Test
	void iteratorReturnsRowsWithItsEnvironmentAndState() throws Exception {
		StandIn standIn = new StandIn().session(false, false);
		assertEquals("Routine created.\n(expression)\n1:rows(integer)lvarchar@en_US.utf8\n2:rows(integer)lvarchar@en_US.utf8\n"
				+ "(expression)\n", standIn.run("create function rows(integer) returns lvarchar with (iterator) external name "
						+ "'udr.Routines.rows(int)' language java; execute function rows(2); execute function rows(0);"));
	}
}
