/*
 * Builds a Pro3200 answer frame by hand, a 40-byte head followed by a JSON body. Checks that
 * DefaultProcessor turns it into a PPQueryParaListACK carrying the address and the nested para
 * type, index, value and statistics.
 */
package com.ralrarel.sdk.core;

import static org.junit.Assert.assertEquals;

import com.ralrarel.sdk.app.pro3200.Pro3200Application;
import com.ralrarel.sdk.app.pro3200.Pro3200Response;
import com.ralrarel.sdk.core.protocol.FrameHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A Pro3200 answer frame goes through the processor to the Pro3200 application's response.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pro3200Application.class)
public class Pro3200ResponseTest {

	@Test
	public void paraListAnswerIsParsed() throws Exception {
		byte[] json = ("{\"result\":0,\"para_type\":2,\"para_list\":[{\"para_type\":2,\"list\":"
				+ "[{\"para_index\":8,\"value\":\"1.5\",\"statistics\":[{\"point\":\"3\",\"value\":\"0.2\"}]}]}]}")
				.getBytes(StandardCharsets.UTF_8);
		// The head is big-endian. Byte 1 is 3, bytes 34 and 35 hold the event type 0x0058, and
		// bytes 36 to 39 hold the body length, so a 300-byte body would be written as 0, 0, 1, 44.
		byte[] head = new byte[40];
		head[1] = 3;
		head[34] = 0x58;
		head[36] = (byte) (json.length >> 24);
		head[37] = (byte) (json.length >> 16);
		head[38] = (byte) (json.length >> 8);
		head[39] = (byte) json.length;
		// The body goes into the holder as a separate copy, apart from the head that
		// checkFrameHead reads.
		FrameHolder holder = new FrameHolder(FrameHead.checkFrameHead(head, 40), Arrays.copyOf(json, json.length));

		Pro3200Response.PPQueryParaListACK ack = (Pro3200Response.PPQueryParaListACK)
				DefaultProcessor.instance().processResponse("1000.13.0.0.5", holder, null);

		assertEquals("1000.13.0.0.5", ack.getAddress());
		assertEquals(2, ack.mAllParaListInfo.para_type);
		Pro3200Response.ParaListIndexItemInfo item = ack.mAllParaListInfo.para_list.get(0).list.get(0);
		assertEquals(8, item.para_index);
		assertEquals("1.5", item.value);
		assertEquals("0.2", item.statistics.get(0).getValue());
	}
}
