/*
 * Stand-in for the driver's com.informix.jdbc.IfxSmartBlob (the maker's driver may not be used):
 * creates and writes smart large objects of the server stand-in; a descriptor is the object's id.
 */
package com.informix.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import standin.Lobs;

public class IfxSmartBlob {

	public IfxSmartBlob(Connection conn) {
	}

	/**
	 * Creates an empty large object, sets the locator to it and opens it.
	 */
	public int IfxLoCreate(IfxLobDescriptor desc, int mode, IfxLocator loc) {
		loc.id = Lobs.create(new byte[0]);
		return (int) loc.id;
	}

	/**
	 * Appends len bytes of the stream to the open large object.
	 */
	public int IfxLoWrite(int fd, InputStream in, int len) throws SQLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Lobs.data(fd));
			out.write(in.readNBytes(len));
		} catch (IOException e) {
			throw new SQLException(e);
		}
		Lobs.write(fd, out.toByteArray());
		return len;
	}

	public void IfxLoClose(int fd) {
	}
}
