/*
 * Part of the database server stand-in: the data of a user-defined type value that a UDT data
 * handle points to. Its bytes are the value's attributes, in the order SQLData reads and writes
 * them, as a serialized Object[].
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.List;

public final class UdtData {

	public byte[] bytes;

	public UdtData(byte[] bytes) {
		this.bytes = bytes;
	}

	public static byte[] encode(List<Object> attributes) throws SQLException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(attributes.toArray());
		} catch (IOException e) {
			throw new SQLException("Cannot encode a UDT value: " + e, "IX000", -9481);
		}
		return b.toByteArray();
	}

	public static Object[] decode(byte[] bytes, int length) throws SQLException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes, 0, length))) {
			return (Object[]) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new SQLException("Cannot decode a UDT value: " + e, "IX000", -9481);
		}
	}
}
