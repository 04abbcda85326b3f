/*
 * Checks that closing does not throw when no context is open and does close an open one, using a
 * proxy Context that records any call to close.
 */
package hiro.yoshioka.classmanager;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.naming.Context;

import org.junit.Test;

public class LookUperTest {

	@Test
	public void closeContextClosesAnOpenContext() throws Exception {
		final boolean[] closed = { false };
		LookUper lookUper = new LookUper("factory", "url", "user", "pass");
		lookUper.closeContext();
		lookUper.ctx = (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
				(proxy, method, args) -> closed[0] |= method.getName().equals("close"));
		lookUper.closeContext();
		assertTrue(closed[0]);
	}
}
