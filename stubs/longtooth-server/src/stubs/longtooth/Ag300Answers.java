/*
 * Stand-in for the AG300 gateway's answers (the device cannot be had here): builds each answer
 * from the data file, the current state and the command's own selectors. A command 0x15xx carries
 * the JSON of its fields and is answered with 0x55xx (code | 0x4000) and the JSON body that
 * AG300Response parses for it. Notify switches and uploaded maintenance records change the state
 * and stay changed; the push token command is taken without an answer. After each register, every
 * device the data file has in alarm is reported with 0x9035, 0x9036 and a status update 0x904D.
 */
package stubs.longtooth;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Ag300Answers {
	private static final String[] PARA_FIELDS = { "para_index", "name", "attribute", "type", "value", "unit", "high", "low",
			"early_warning", "limit", "down_early_warning", "down_limit" };

	private final JsonObject data;
	private final ScheduledExecutorService timer;
	/** Push tokens (PPReportDeviceTokenCMD2X bodies) by the app's LongTooth id. */
	private final Map<String, JsonObject> tokens = new ConcurrentHashMap<String, JsonObject>();

	Ag300Answers(JsonObject data, ScheduledExecutorService timer) {
		this.data = data;
		this.timer = timer;
	}

	/** Called after a successful register: the events for the data file's devices, once the app has taken the register answer. */
	void onRegistered(GatewayPeer.Caller c) {
		timer.schedule(() -> {
			synchronized (this) {
				for (JsonElement e : data.getAsJsonArray("devices"))
					sendEvents(c, e.getAsJsonObject());
			}
		}, 1500, TimeUnit.MILLISECONDS);
	}

	synchronized void onCommand(GatewayPeer.Caller c, int code, byte[] payload) {
		JsonObject req = new JsonObject();
		try {
			String s = new String(payload, StandardCharsets.UTF_8).trim();
			if (!s.isEmpty())
				req = new JsonParser().parse(s).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		if (code == 0x904F) {
			tokens.put(c.id, req);
			return;
		}
		JsonObject body = answer(code, req);
		if (body != null)
			c.answer(code | 0x4000, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject answer(int code, JsonObject req) {
		switch (code) {
		case 0x1500:
			return deviceList(req);
		case 0x1501:
			return paraStatus(req);
		case 0x1502:
			return alarmHistory(req);
		case 0x1504:
			return deviceParas(req);
		case 0x1506:
			return lastAlarm(req);
		case 0x1507:
			return contacts(req);
		case 0x1508:
			return data.getAsJsonObject("notify_status").deepCopy();
		case 0x1509:
			return setNotifyStatus(req);
		case 0x151A:
			return fft(req);
		case 0x151C:
			return paramGroup(req);
		case 0x151D:
			return uploadMaintenance(req);
		default:
			return null;
		}
	}

	private JsonObject deviceList(JsonObject req) {
		int type = num(req, "device_type");
		int index = num(req, "device_index");
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("devices")) {
			JsonObject d = e.getAsJsonObject();
			// type 0 selects every device
			if (type != 0 && (num(d, "type") != type || num(d, "index") != index))
				continue;
			JsonObject o = copy(d, "type", "index", "name", "alarm_status", "control_point", "status_list");
			if (num(req, "info_list") == 1)
				o.add("info_list", d.get("info_list"));
			Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
			for (JsonElement p : d.getAsJsonArray("params"))
				counts.merge(num(p.getAsJsonObject(), "para_type"), 1, Integer::sum);
			JsonArray countList = new JsonArray();
			for (Map.Entry<Integer, Integer> n : counts.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("para_type", n.getKey());
				item.addProperty("para_count", n.getValue());
				countList.add(item);
			}
			o.add("count_list", countList);
			list.add(o);
		}
		JsonObject body = new JsonObject();
		body.add("device_list", list);
		return body;
	}

	/** Values and statistics of one para type; period -1 (latest values) is answered as period 0, the one the app takes for live values. */
	private JsonObject paraStatus(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index", "para_type", "para_index", "type_name");
		int period = Math.max(0, num(req, "period_type"));
		body.addProperty("period_type", period);
		JsonObject d = device(req);
		JsonArray list = new JsonArray();
		if (d != null) {
			String typeName = str(req, "type_name");
			List<String> names = typeName.isEmpty() ? null : Arrays.asList(typeName.split(";"));
			JsonObject steps = data.getAsJsonObject("period_seconds");
			long step = steps.has(String.valueOf(period)) ? steps.get(String.valueOf(period)).getAsLong() * 1000 : 60000;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long now = System.currentTimeMillis();
			for (JsonObject p : params(d, num(req, "para_type"))) {
				if (num(req, "para_index") > 0 && num(p, "para_index") != num(req, "para_index"))
					continue;
				if (names != null && !names.contains(str(p, "name")))
					continue;
				JsonObject o = copy(p, PARA_FIELDS);
				JsonArray statistics = new JsonArray();
				JsonObject all = p.getAsJsonObject("statistics");
				JsonArray values = all == null ? null : all.getAsJsonArray(String.valueOf(period));
				for (int i = 0; values != null && i < values.size(); i++) {
					JsonObject s = new JsonObject();
					s.addProperty("date", format.format(new Date(now - (values.size() - 1 - i) * step)));
					s.add("value", values.get(i));
					statistics.add(s);
				}
				o.add("statistics", statistics);
				list.add(o);
			}
		}
		body.add("para_list", list);
		return body;
	}

	private JsonObject deviceParas(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index");
		JsonObject d = device(req);
		JsonArray groups = new JsonArray();
		if (d != null) {
			body.add("device_name", d.get("name"));
			Map<Integer, JsonArray> byType = new TreeMap<Integer, JsonArray>();
			for (JsonObject p : params(d, num(req, "para_type"))) {
				JsonObject o = copy(p, PARA_FIELDS);
				if (p.has("url"))
					o.add("url", p.get("url"));
				byType.computeIfAbsent(num(p, "para_type"), k -> new JsonArray()).add(o);
			}
			for (Map.Entry<Integer, JsonArray> e : byType.entrySet()) {
				JsonObject g = new JsonObject();
				g.addProperty("para_type", e.getKey());
				g.add("list", e.getValue());
				groups.add(g);
			}
		}
		body.add("para_list", groups);
		return body;
	}

	/** group_index -1 (or 0) lists the groups, a group's index lists its parameters. */
	private JsonObject paramGroup(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index", "group_index");
		int group = num(req, "group_index");
		JsonObject d = device(req);
		JsonArray list = new JsonArray();
		if (d != null && d.has("groups")) {
			for (JsonElement e : d.getAsJsonArray("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (group <= 0)
					list.add(copy(g, "index", "name"));
				else if (num(g, "index") == group)
					list.addAll(g.getAsJsonArray("params"));
			}
		}
		body.add("group_list", list);
		return body;
	}

	/** alarm_type 1 faults, 2 warnings, 3 maintenance, 4/5 HV switch records (with their open/close counts); 0 all alarms (1 and 2). */
	private JsonObject alarmHistory(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index", "alarm_type");
		int type = num(req, "alarm_type");
		JsonObject d = device(req);
		JsonArray list = new JsonArray();
		int open = 0;
		int close = 0;
		if (d != null) {
			body.addProperty("inverter_type", num(d, "inverter_type"));
			for (JsonObject h : history(d)) {
				int t = num(h, "alarm_type");
				if (t != type && !(type == 0 && (t == 1 || t == 2)))
					continue;
				JsonObject o = h.deepCopy();
				o.remove("alarm_type");
				o.remove("alarm_info");
				list.add(o);
				if ("switch_open".equals(str(h, "switch_status")))
					open++;
				else if ("switch_close".equals(str(h, "switch_status")))
					close++;
			}
		}
		body.add("alarm_history", list);
		if (type == 4 || type == 5) {
			body.addProperty("switch_open", String.valueOf(open));
			body.addProperty("switch_close", String.valueOf(close));
		}
		return body;
	}

	/** The alarm details recorded with the history record history_index. */
	private JsonObject lastAlarm(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index");
		JsonObject d = device(req);
		JsonArray info = new JsonArray();
		if (d != null) {
			body.addProperty("inverter_type", num(d, "inverter_type"));
			for (JsonObject h : history(d))
				if (num(h, "index") == num(req, "history_index") && h.has("alarm_info"))
					info = h.getAsJsonArray("alarm_info");
		}
		body.add("alarm_info", info);
		return body;
	}

	/** A device's own contacts if the data file gives it some, else the gateway's. */
	private JsonObject contacts(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index");
		JsonObject d = device(req);
		body.add("contact_info", d != null && d.has("contacts") ? d.get("contacts") : data.get("contacts"));
		return body;
	}

	/** Sets the switches the command carries; the answer holds all of them and result 1 (success). */
	private JsonObject setNotifyStatus(JsonObject req) {
		JsonObject status = data.getAsJsonObject("notify_status");
		for (Map.Entry<String, JsonElement> e : req.entrySet())
			if (status.has(e.getKey()))
				status.addProperty(e.getKey(), e.getValue().getAsString());
		JsonObject body = status.deepCopy();
		body.addProperty("result", 1);
		return body;
	}

	/** The spectrum of one para type and index: the one recorded at alarm_time, or the live one when alarm_time is empty. */
	private JsonObject fft(JsonObject req) {
		JsonObject body = copy(req, "device_type", "device_index", "para_type", "para_index", "alarm_time");
		JsonObject d = device(req);
		JsonObject found = null;
		if (d != null && d.has("fft")) {
			for (JsonElement e : d.getAsJsonArray("fft")) {
				JsonObject f = e.getAsJsonObject();
				if (num(f, "para_type") == num(req, "para_type") && num(f, "para_index") == num(req, "para_index")
						&& str(f, "alarm_time").equals(str(req, "alarm_time")))
					found = f;
			}
		}
		body.addProperty("result", found == null ? 0 : 1);
		if (found != null) {
			for (String k : new String[] { "name", "FFT_start", "FFT_interval", "FFT_number", "FFT_revise", "FFT_data" })
				body.add(k, found.get(k));
		} else {
			body.add("FFT_data", new JsonArray());
		}
		return body;
	}

	/** Adds a maintenance record (alarm type 3) to the device's history; result 0 is success. */
	private JsonObject uploadMaintenance(JsonObject req) {
		JsonObject d = device(req);
		JsonObject body = new JsonObject();
		body.addProperty("result", d == null ? 1 : 0);
		body.add("device_type", req.get("device_type"));
		body.add("device_index", req.get("device_index"));
		if (d != null) {
			int last = 0;
			for (JsonObject h : history(d))
				last = Math.max(last, num(h, "index"));
			JsonObject r = copy(req, "time", "appearance", "analysis", "solution");
			r.addProperty("alarm_type", 3);
			r.addProperty("index", last + 1);
			r.add("device_name", d.get("name"));
			if (!d.has("history"))
				d.add("history", new JsonArray());
			d.getAsJsonArray("history").add(r);
		}
		return body;
	}

	private void sendEvents(GatewayPeer.Caller c, JsonObject d) {
		if (num(d, "alarm_status") == 0)
			return;
		JsonObject sel = new JsonObject();
		sel.add("device_type", d.get("type"));
		sel.add("device_index", d.get("index"));
		// the newest fault or warning record tells what is in alarm
		JsonObject last = null;
		for (JsonObject h : history(d))
			if ((num(h, "alarm_type") == 1 || num(h, "alarm_type") == 2) && (last == null || str(h, "time").compareTo(str(last, "time")) > 0))
				last = h;
		JsonObject alarm = sel.deepCopy();
		alarm.add("device_name", d.get("name"));
		alarm.addProperty("alarm_status", num(d, "alarm_status"));
		alarm.add("control_point", d.get("control_point"));
		if (last != null) {
			alarm.add("name", last.get("name"));
			alarm.add("node_type", last.get("node_type"));
			alarm.add("level", last.get("level"));
			alarm.add("time", last.get("time"));
			if (last.has("alarm_info"))
				alarm.add("para_index", last.getAsJsonArray("alarm_info").get(0).getAsJsonObject().get("node_index"));
		}
		c.answer(0x9035, alarm.toString().getBytes(StandardCharsets.UTF_8));
		c.answer(0x9036, sel.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject status = sel.deepCopy();
		status.add("run_status", d.get("run_status"));
		status.addProperty("alarm_status", "alarm");
		status.add("fault_status", d.get("fault_status"));
		for (JsonObject p : params(d, 0))
			if ("output_frequency".equals(str(p, "name")))
				status.add("frequency", p.get("value"));
		c.answer(0x904D, status.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject device(JsonObject req) {
		for (JsonElement e : data.getAsJsonArray("devices")) {
			JsonObject d = e.getAsJsonObject();
			if (num(d, "type") == num(req, "device_type") && num(d, "index") == num(req, "device_index"))
				return d;
		}
		return null;
	}

	/** The device's parameters of one para type (0: all). */
	private static List<JsonObject> params(JsonObject d, int paraType) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : d.getAsJsonArray("params"))
			if (paraType == 0 || num(e.getAsJsonObject(), "para_type") == paraType)
				list.add(e.getAsJsonObject());
		return list;
	}

	private static List<JsonObject> history(JsonObject d) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (d.has("history"))
			for (JsonElement e : d.getAsJsonArray("history"))
				list.add(e.getAsJsonObject());
		return list;
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			if (from.has(k))
				o.add(k, from.get(k));
		return o;
	}

	private static int num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
