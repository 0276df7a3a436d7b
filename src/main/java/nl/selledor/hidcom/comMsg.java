/*
 * Carries one message with its connection kind and message type. The first constructor fills a
 * byte payload and leaves the request at NULL; the second fills a system request and leaves the
 * data null.
 */
package nl.selledor.hidcom;

public class comMsg 
{

	public enum Connection 
	{
		NONE,
		USB,
		BT
	}
	public enum type
	{
		NULL,systemMsg, dataMsg
	}
	
	public enum systemRequest
	{
		NULL,connectedRequest,disconnectionRequest,disconnectedRequest
	}
	
	private Connection con = Connection.NONE;
	private type msgType = type.NULL;
	private systemRequest req = systemRequest.NULL;
	/**
	 * The array is stored and returned as the same reference, with no copy made.
	 */
	private byte[] data;

	public comMsg(Connection con, type typeIn, byte[] dataIn)
	{
		this.con=con;
		this.msgType = typeIn;
		this.data = dataIn;
	}
	
	public comMsg(Connection con, type typeIn, systemRequest reqIn)
	{
		this.con=con;
		this.msgType = typeIn;
		this.req = reqIn;
	}

	public Connection getConnection() 
	{
		return con;
	}
	
	public byte[] getData()
	{
		return data;
	}

	public type getType() 
	{
		return msgType;
	}
	

	public systemRequest getRequest() 
	{
		return req;
	}
}
