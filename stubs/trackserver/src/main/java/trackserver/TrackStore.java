package trackserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.simple.parser.JSONParser;

import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.locservice.dto.LocationLayer;
import com.fenrerix.locservice.dto.LocationLayerData;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.client.json.TrackWS;
import com.fenrerix.neotrack.client.json.WsLoginResult;
import com.fenrerix.neotrack.client.json.WsSession;
import com.fenrerix.neotrack.dto.*;

/**
 * Part of the tracking-service stand-in: TrackWS over an in-memory store, seeded from
 * seed.json beside this class. Items form a tree under a root group; a user sees its own group
 * and what lies below it. Frames are kept per module in time order.
 */
public class TrackStore implements TrackWS {

	/** What seed.json holds. */
	public static class Seed {
		public List<TItem> items;
		public Map<String, PermissionsInfo[]> grids;
		public List<PermissionDescription> permissions;
		public List<TDataFrame> frames;
		public List<TDocument> documents;
		public List<LocationInfo> places;
		public LocationLayer[] layers;
		public Map<String, List<LocationLayerData>> layerData;
		public String[][] areas;
		public List<TReleases> releases;
		public List<TCreditUsage> creditUsage;
		public List<TCountedResource> resources;
	}

	static class Session {
		TUser user;
		List<TEvent> events = new ArrayList<TEvent>();
		boolean closed;
	}

	/** How long getEvents holds a call with nothing to report. */
	public long pollMillis = 20000;

	private final Map<String, TItem> items = new LinkedHashMap<String, TItem>();
	private final Map<String, List<TDataFrame>> frames = new HashMap<String, List<TDataFrame>>();
	private final Map<String, List<TMediaFrame>> media = new HashMap<String, List<TMediaFrame>>();
	private final Map<String, TDocument> documents = new LinkedHashMap<String, TDocument>();
	private final Map<String, TConfiguration> configurations = new HashMap<String, TConfiguration>();
	private final Map<String, List<TTransfer>> transfers = new HashMap<String, List<TTransfer>>();
	private final List<TTicket> tickets = new ArrayList<TTicket>();
	private final List<TMessage> messages = new ArrayList<TMessage>();
	private final List<OperationLog> operations = new ArrayList<OperationLog>();
	private final List<UserLog> logins = new ArrayList<UserLog>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Seed seed;
	private long nextId = 1000;
	private final String base;
	/** The stand-in's address, without scheme and port. */
	private final String host;
	/** The address of the caller of the request this thread answers, set by TrackServer. */
	public final ThreadLocal<String> caller = new ThreadLocal<String>();

	public TrackStore(String base) {
		this.base = base;
		this.host = base.replaceAll("^http://|:\\d+$", "");
		try (Reader r = new InputStreamReader(TrackStore.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = (Seed) JsonRpcSerdes.deserializeType(Seed.class, new JSONParser().parse(r), null);
		} catch (Exception e) {
			throw new IllegalStateException("seed.json: " + e, e);
		}
		for (TItem it : seed.items)
			putItem(it);
		// the seed's track ends ten minutes ago, whatever day the stand-in starts
		long last = 0;
		for (TDataFrame f : seed.frames)
			last = Math.max(last, f.time.getTime());
		long shift = System.currentTimeMillis() - 600000 - last;
		for (TDataFrame f : seed.frames) {
			f.time = new Date(f.time.getTime() + shift);
			storeFrame(f);
		}
		for (TDocument d : seed.documents) {
			d.content = d.content.replace("{base}", base).replace("{host}", host);
			// stored when the stand-in starts, as the client compares it with the previous login
			d.DBtimestamp = new Date();
			d.id = newId();
			documents.put(d.key, d);
		}
		for (TReleases r : seed.releases)
			r.url = r.url.replace("{base}", base);
	}

	// ---- helpers

	private synchronized String newId() {
		return String.valueOf(nextId++);
	}

	private static TrackServiceException fail(int code, String message) {
		TrackServiceException e = new TrackServiceException(message);
		e.code = code;
		return e;
	}

	private Session sess(WsSession ws) {
		Session s = ws == null || ws.sessionid == null ? null : sessions.get(ws.sessionid);
		if (s == null)
			throw fail(5, "Invalid session");
		return s;
	}

	private TUser user(WsSession ws) {
		return sess(ws).user;
	}

	private void putItem(TItem it) {
		if (it.id == null)
			it.id = newId();
		if (it.attributes == null)
			it.attributes = new HashMap<String, String>();
		TItem parent = it.parentId == null ? null : items.get(it.parentId);
		it.ancestors = new ArrayList<String>();
		if (parent != null) {
			it.ancestors.addAll(parent.ancestors);
			it.ancestors.add(parent.id);
		}
		it.DBtimestamp = new Date();
		if (it instanceof TUser)
			((TUser) it).levelName = permissions((TUser) it).name;
		items.put(it.id, it);
	}

	private boolean visible(TUser u, TItem it) {
		return it != null && (it.id.equals(u.parentId) || it.ancestors.contains(u.parentId));
	}

	private TItem item(TUser u, String id) {
		TItem it = items.get(id);
		if (!visible(u, it))
			throw fail(2, "No such item: " + id);
		return it;
	}

	private List<TItem> below(TUser u, String parentId, boolean recursive) {
		List<TItem> l = new ArrayList<TItem>();
		for (TItem it : items.values())
			if (visible(u, it) && (recursive ? it.ancestors.contains(parentId) : parentId.equals(it.parentId)))
				l.add(it);
		return l;
	}

	private List<TModule> modules(TUser u, String[] ids) {
		List<TModule> l = new ArrayList<TModule>();
		if (ids == null || ids.length == 0) {
			for (TItem it : items.values())
				if (it instanceof TModule && visible(u, it))
					l.add((TModule) it);
		} else
			for (String id : ids)
				if (item(u, id) instanceof TModule)
					l.add((TModule) items.get(id));
		return l;
	}

	private void event(String source, String event, String... args) {
		TEvent e = new TEvent();
		e.source = source;
		e.event = event;
		e.arguments = args;
		for (Session s : sessions.values())
			synchronized (s) {
				s.events.add(e);
				s.notifyAll();
			}
	}

	private void storeFrame(TDataFrame f) {
		if (f.id == null)
			f.id = newId();
		if (f.serverTime == null)
			f.serverTime = new Date();
		if (f.data == null)
			f.data = new HashMap<String, String>();
		List<TDataFrame> l = frames.computeIfAbsent(f.moduleId, k -> new ArrayList<TDataFrame>());
		l.add(f);
		l.sort(Comparator.comparing((TDataFrame x) -> x.time));
	}

	private List<TDataFrame> frames(String moduleId, Date from, Date to, boolean withDeleted) {
		List<TDataFrame> l = new ArrayList<TDataFrame>();
		for (TDataFrame f : frames.getOrDefault(moduleId, Collections.emptyList()))
			if ((withDeleted || !f.deleted) && (from == null || !f.time.before(from)) && (to == null || !f.time.after(to)))
				l.add(f);
		return l;
	}

	private static <T> List<T> limit(List<T> l, int limit, boolean chronological) {
		if (!chronological)
			Collections.reverse(l);
		return limit > 0 && l.size() > limit ? new ArrayList<T>(l.subList(0, limit)) : l;
	}

	private TDataFrame lastFrame(String moduleId, boolean valid) {
		List<TDataFrame> l = frames(moduleId, null, null, false);
		for (int i = l.size() - 1; i >= 0; i--)
			if (!valid || l.get(i).agValid)
				return l.get(i);
		return null;
	}

	/** The client reads the frame times as seconds since 2000-01-01 UTC. */
	private static String systemTime(Date d) {
		return d == null ? null : String.valueOf((d.getTime() - 946684800000L) / 1000);
	}

	/** number: the module's place (from 1) in the modules asked for; the client finds its module by it. */
	private String cell(TModule m, int number, TDataFrame f, String field) {
		if (field.startsWith("Attr."))
			return m.attributes.get(field.substring(5));
		if (field.startsWith("LastValid.")) {
			TDataFrame v = lastFrame(m.id, true);
			return v == null ? null : cell(m, number, v, field.substring(10));
		}
		switch (field) {
		case "Module.Name":
			return m.name;
		case "Module.SN":
			return m.sn;
		case "Module.UID":
			return m instanceof TSmartphone ? ((TSmartphone) m).uid : m.sn;
		case "Module.Number":
			return String.valueOf(number);
		case "Module.Id":
			return m.id;
		case "Module.Path":
			String path = "";
			for (String a : m.ancestors)
				path += items.get(a).name + "/";
			return path + m.name;
		}
		if (f == null)
			return null;
		switch (field) {
		case "Frame.Id":
			return f.id;
		case "SysTime":
			return systemTime(f.time);
		case "Frame.Timestamp":
			return systemTime(f.serverTime);
		case "Deleted":
			return f.deleted ? "1" : "0";
		case "Frame.Mark":
			return f.mark ? "1" : "0";
		case "Attachment.Types":
			// the frame's attachment types, "" with none (the table draws one icon a type)
			String types = "";
			for (int i = 1; i <= Integer.parseInt(f.data.getOrDefault("Attachment.Count", "0")); i++)
				types += (i > 1 ? "," : "") + f.data.get("Attachment." + i + ".Type");
			return types;
		case "GpsLatitude":
			return f.data.getOrDefault(field, String.valueOf(f.coordinates[1]));
		case "GpsLongitude":
			return f.data.getOrDefault(field, String.valueOf(f.coordinates[0]));
		}
		return f.data.get(field);
	}

	/** Deleted frames are in the table when the client asks for their Deleted column (it shows them so). */
	private String[][] table(TModule m, int number, String[] fields, Date from, Date to, int limit, boolean full, boolean chronological) {
		List<TDataFrame> l = limit(frames(m.id, from, to, java.util.Arrays.asList(fields).contains("Deleted")), limit, chronological);
		String[][] t = new String[l.size()][fields.length];
		for (int r = 0; r < l.size(); r++)
			for (int c = 0; c < fields.length; c++)
				t[r][c] = cell(m, number, l.get(r), fields[c]);
		return t;
	}

	private ActivityInfo activity(TModule m) {
		ActivityInfo a = new ActivityInfo();
		List<TDataFrame> all = frames(m.id, null, null, true);
		a.module = m;
		a.attributes = m.attributes;
		a.group = items.get(m.parentId) instanceof TGroup ? (TGroup) items.get(m.parentId) : null;
		a.config = m.currentConfigurationId == null ? null : configurations.get(m.currentConfigurationId);
		a.lastFrame = lastFrame(m.id, false);
		a.validFrame = lastFrame(m.id, true);
		a.frameCount = frames(m.id, null, null, false).size();
		a.activity = new TActivityInfo();
		a.activity.moduleId = m.id;
		a.activity.totalFrameCount = all.size();
		a.activity.deletedFrameCount = all.size() - a.frameCount;
		if (a.lastFrame != null) {
			a.activity.lastFrameId = a.lastFrame.id;
			a.activity.lastTimestamp = a.activity.timestamp = a.lastFrame.time;
		}
		if (a.validFrame != null) {
			a.activity.lastValidFrameId = a.validFrame.id;
			a.activity.validTimestamp = a.validFrame.time;
		}
		return a;
	}

	private List<ActivityInfo> activities(TUser u, String groupId, Date since) {
		List<ActivityInfo> l = new ArrayList<ActivityInfo>();
		for (TItem it : below(u, groupId, true))
			if (it instanceof TModule) {
				ActivityInfo a = activity((TModule) it);
				if (since == null || (a.activity.lastTimestamp != null && a.activity.lastTimestamp.after(since)))
					l.add(a);
			}
		l.sort(Comparator.comparing((ActivityInfo a) -> a.activity.lastTimestamp, Comparator.nullsLast(Comparator.reverseOrder())));
		return l;
	}

	/** The permission level of a user: the grid of its nearest group that has one. */
	private PermissionsInfo permissions(TUser u) {
		List<String> groups = new ArrayList<String>(u.ancestors);
		Collections.reverse(groups);
		for (String g : groups) {
			PermissionsInfo[] grid = seed.grids.get(g);
			if (grid != null)
				for (PermissionsInfo p : grid)
					if (p.level == u.level)
						return p;
		}
		PermissionsInfo none = new PermissionsInfo();
		none.perms = "::";
		none.level = u.level;
		return none;
	}

	private void log(TUser u, String itemId, String operation) {
		OperationLog l = new OperationLog();
		l.id = newId();
		l.DBtimestamp = new Date();
		l.userId = u.id;
		l.userName = u.name;
		l.userLevel = u.level;
		l.userAncestors = u.ancestors;
		l.itemId = itemId;
		TItem it = itemId == null ? null : items.get(itemId);
		l.itemName = it == null ? null : it.name;
		l.operation = operation;
		operations.add(l);
	}

	static byte[] picture(int w, int h, String top, String bottom) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(236, 240, 228));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(150, 160, 190));
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(0, 0, 0, h - 1);
		g.setColor(Color.DARK_GRAY);
		g.drawString(top, 4, 14);
		g.drawString(bottom, 4, h - 6);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/** Drops every session, as a restarted server would; the next call gets code 5. */
	/** Forgets every session, as a restarted server does: a pending wait for events ends at its own time. */
	public void dropSessions() {
		for (Session s : sessions.values())
			synchronized (s) {
				s.closed = true;
			}
		sessions.clear();
	}

	void close() {
		for (Session s : sessions.values())
			synchronized (s) {
				s.closed = true;
				s.notifyAll();
			}
		sessions.clear();
	}

	/** A frame reported by a module: stored, and told to every session. */
	public void addFrame(TDataFrame f) {
		synchronized (this) {
			storeFrame(f);
		}
		event(f.moduleId, "frame", f.id);
	}

	/** A device's recorded media frame (time order), as an upload stores it; the feed for tests and tries. */
	public synchronized void addMedia(TMediaFrame f) {
		if (f.DBtimestamp == null)
			f.DBtimestamp = f.time;
		media.computeIfAbsent(f.moduleId, k -> new ArrayList<TMediaFrame>()).add(f);
	}

	// ---- session

	public Map<String, String> getServerInfo() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("version", "950");
		m.put("serverFlavour", "default");
		m.put("publicIp", host);
		m.put("dontStoreCredentials", "false");
		m.put("pointsLimit", "5000");
		return m;
	}

	public synchronized WsLoginResult login(String ticket, String ticketKey, String lang, String client, String version) {
		WsLoginResult r = new WsLoginResult();
		r.session = new WsSession();
		r.result = new LoginResult();
		UserLog log = new UserLog();
		log.id = newId();
		log.userId = ticket;
		log.date = new Date();
		log.application = client;
		log.ip = caller.get();
		log.version = version;
		TUser u = null;
		for (TItem it : items.values())
			if (it instanceof TUser && it.name.equals(ticket))
				u = (TUser) it;
		if (u != null)
			log.userId = u.id;
		if (u == null || u.password == null || !u.password.equals(ticketKey)) {
			if (u != null)
				u.failureCount++;
			r.result.failureCode = log.failureCode = 1;
			r.result.failureReason = log.failureReason = "Wrong user name or password";
		} else {
			Session s = new Session();
			s.user = u;
			r.session.sessionid = UUID.randomUUID().toString();
			sessions.put(r.session.sessionid, s);
			r.result.user = u;
			r.result.root = (TGroup) items.get(u.parentId);
			r.result.previousLogin = u.lastLogin;
			r.result.permissions = permissions(u).perms;
			u.lastLogin = log.date;
			u.failureCount = 0;
			log.success = true;
		}
		logins.add(log);
		return r;
	}

	public void logout(WsSession session) {
		Session s = session == null || session.sessionid == null ? null : sessions.remove(session.sessionid);
		if (s != null)
			synchronized (s) {
				s.closed = true;
				s.notifyAll();
			}
	}

	public boolean checkSession(WsSession session) {
		return session != null && session.sessionid != null && sessions.containsKey(session.sessionid);
	}

	public synchronized Map<String, String> getSessionInfo(WsSession session) {
		TUser u = user(session);
		Map<String, String> m = new HashMap<String, String>();
		m.put("user", u.name);
		m.put("sessions", String.valueOf(sessions.size()));
		m.put("modules", String.valueOf(modules(u, null).size()));
		return m;
	}

	public LocationLayer[] getAvailableLayers(WsSession session) {
		sess(session);
		return seed.layers;
	}

	public List<TEvent> getEvents(WsSession session, String filter) {
		Session s = sess(session);
		long end = System.currentTimeMillis() + pollMillis;
		synchronized (s) {
			try {
				for (long left; s.events.isEmpty() && !s.closed && (left = end - System.currentTimeMillis()) > 0;)
					s.wait(left);
			} catch (InterruptedException e) {
			}
			if (s.closed)
				throw fail(5, "Session closed");
			List<TEvent> l = new ArrayList<TEvent>(s.events);
			s.events.clear();
			return l;
		}
	}

	// ---- items

	public synchronized TItem getItem(WsSession session, String itemId) {
		return item(user(session), itemId);
	}

	public synchronized Map<String, TItem> getItems(WsSession session, String[] itemIds) {
		TUser u = user(session);
		Map<String, TItem> m = new HashMap<String, TItem>();
		for (String id : itemIds)
			if (visible(u, items.get(id)))
				m.put(id, items.get(id));
		return m;
	}

	public synchronized List<TItem> getSubItems(WsSession session, String parentId) {
		TUser u = user(session);
		item(u, parentId);
		return below(u, parentId, false);
	}

	/** Items of the template's class (subclasses too) in the whole subtree, or among the children only. */
	public synchronized List<TItem> getAllItems(WsSession session, String parentId, TItem template, boolean childrenOnly) {
		TUser u = user(session);
		List<TItem> l = new ArrayList<TItem>();
		for (TItem it : below(u, parentId, !childrenOnly))
			if (template == null || template.getClass().isInstance(it))
				l.add(it);
		return l;
	}

	public synchronized int countItems(WsSession session, String parentId, TItem template) {
		return getAllItems(session, parentId, template, false).size();
	}

	public synchronized Map<String, TItemInfo> getItemsInfo(WsSession session, String[] itemIds, boolean withChildren, boolean subtree) {
		TUser u = user(session);
		Map<String, TItemInfo> m = new HashMap<String, TItemInfo>();
		for (String id : itemIds) {
			TItem it = items.get(id);
			if (!visible(u, it))
				continue;
			List<TItem> l = new ArrayList<TItem>();
			l.add(it);
			if (withChildren)
				l.addAll(below(u, id, false));
			// the path to the item (the tree's expandToItem): each visible ancestor with its children
			if (subtree)
				for (String a : it.ancestors)
					if (visible(u, items.get(a))) {
						l.add(items.get(a));
						l.addAll(below(u, a, false));
					}
			for (TItem x : l) {
				TItemInfo info = new TItemInfo();
				info.item = x;
				info.attributes = x.attributes;
				info.listable = true;
				info.typeCounts = new HashMap<String, Integer>();
				for (TItem d : below(u, x.id, true))
					info.typeCounts.merge(d.getClass().getName(), 1, Integer::sum);
				m.put(x.id, info);
			}
		}
		return m;
	}

	public synchronized Map<String, String> getItemAttributes(WsSession session, String itemId) {
		return item(user(session), itemId).attributes;
	}

	public synchronized Map<String, Map<String, String>> getItemsAttributes(WsSession session, String[] itemIds) {
		Map<String, Map<String, String>> m = new HashMap<String, Map<String, String>>();
		for (TItem it : getItems(session, itemIds).values())
			m.put(it.id, it.attributes);
		return m;
	}

	public synchronized void updateItemAttributes(WsSession session, String itemId, Map<String, String> attributes) {
		TUser u = user(session);
		TItem it = item(u, itemId);
		for (Map.Entry<String, String> e : attributes.entrySet())
			if (e.getValue() == null || e.getValue().isEmpty())
				it.attributes.remove(e.getKey());
			else
				it.attributes.put(e.getKey(), e.getValue());
		log(u, itemId, "updateItemAttributes");
		event(it.parentId, "tree", it.id);
	}

	private void checkName(TItem it) {
		for (TItem x : items.values())
			if (x != it && x.getClass() == it.getClass() && it.name != null && it.name.equals(x.name)
					&& x.parentId != null && x.parentId.equals(it.parentId) && !x.id.equals(it.id))
				throw fail(1, "Name already in use: " + it.name);
		if (it instanceof TSimCard && ((TSimCard) it).ccid != null)
			for (TItem x : items.values())
				if (x instanceof TSimCard && !x.id.equals(it.id) && ((TSimCard) it).ccid.equals(((TSimCard) x).ccid))
					throw fail(3, "CCID already in use: " + ((TSimCard) it).ccid);
	}

	public synchronized TItem newItem(WsSession session, TItem item) {
		TUser u = user(session);
		item(u, item.parentId);
		item.id = null;
		checkName(item);
		putItem(item);
		log(u, item.id, "newItem");
		event(item.parentId, "tree", item.id);
		return item;
	}

	public synchronized TItem newDefaultItem(WsSession session, TItem template) {
		TUser u = user(session);
		if (template.parentId == null)
			template.parentId = u.parentId;
		if (template.name == null) {
			String n = template.getClass().getSimpleName().substring(1);
			template.name = n;
			for (int i = 2; !below(u, template.parentId, false).stream().noneMatch(x -> template.name.equals(x.name)); i++)
				template.name = n + " " + i;
		}
		return newItem(session, template);
	}

	public synchronized boolean updateItem(WsSession session, TItem item) {
		TUser u = user(session);
		TItem old = item(u, item.id);
		if (item.getClass() != old.getClass())
			throw fail(2, "Item " + item.id + " is a " + old.getClass().getSimpleName());
		item.parentId = old.parentId;
		// a field the update leaves null keeps its stored value (a renamed module has no serial
		// number), but for links to other items, which the client clears with null
		try {
			for (java.lang.reflect.Field f : item.getClass().getFields())
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getName().endsWith("Id") && f.get(item) == null)
					f.set(item, f.get(old));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		checkName(item);
		putItem(item);
		log(u, item.id, "updateItem");
		event(item.parentId, "tree", item.id);
		return true;
	}

	public synchronized void deleteItem(WsSession session, String itemId) {
		TUser u = user(session);
		TItem it = item(u, itemId);
		if (it.id.equals(u.parentId))
			throw fail(2, "The root group can't be deleted");
		for (TItem d : below(u, itemId, true)) {
			items.remove(d.id);
			frames.remove(d.id);
		}
		items.remove(itemId);
		frames.remove(itemId);
		log(u, itemId, "deleteItem");
		event(it.parentId, "tree", itemId);
	}

	public synchronized void setItemLocation(WsSession session, String itemId, String parentId, int order) {
		TUser u = user(session);
		TItem it = item(u, itemId), p = item(u, parentId);
		if (p.id.equals(itemId) || p.ancestors.contains(itemId))
			throw fail(2, "An item can't move below itself");
		String old = it.parentId;
		it.parentId = parentId;
		it.order = order;
		putItem(it);
		List<TItem> moved = below(u, itemId, true);
		moved.sort(Comparator.comparingInt((TItem d) -> d.ancestors.size()));
		for (TItem d : moved)
			putItem(d);
		event(old, "tree", itemId);
		event(parentId, "tree", itemId);
	}

	private static boolean matches(TItem it, Pattern p) {
		if (it.name != null && p.matcher(it.name).matches())
			return true;
		if (it instanceof TModule && ((TModule) it).sn != null && p.matcher(((TModule) it).sn).matches())
			return true;
		return false;
	}

	public synchronized List<TItem> searchItems(WsSession session, String pattern, String parentId) {
		TUser u = user(session);
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		List<TItem> l = new ArrayList<TItem>();
		for (TItem it : below(u, parentId == null ? u.parentId : parentId, true))
			if (matches(it, p))
				l.add(it);
		return l;
	}

	/** criteria: pairs of attribute name and pattern; "search_limit" caps the count (0: none). */
	public synchronized List<TItem> searchItemsAdvanced(WsSession session, String[] criteria, String parentId, String className, boolean recursive) {
		TUser u = user(session);
		int max = 0;
		List<TItem> l = new ArrayList<TItem>();
		for (int i = 0; i + 1 < criteria.length; i += 2)
			if (criteria[i].equals("search_limit"))
				max = Integer.parseInt(criteria[i + 1]);
		for (TItem it : below(u, parentId == null ? u.parentId : parentId, parentId == null || recursive)) {
			boolean ok = className == null || it.getClass().getSimpleName().equals(className);
			for (int i = 0; ok && i + 1 < criteria.length; i += 2)
				if (!criteria[i].equals("search_limit"))
					ok = it.attributes.get(criteria[i]) != null && it.attributes.get(criteria[i]).matches(criteria[i + 1]);
			if (ok && (max == 0 || l.size() < max))
				l.add(it);
		}
		return l;
	}

	/** Items whose public field (or attribute) of that name equals value. */
	public synchronized List<TItem> findItemsCriteria(WsSession session, String field, String value) {
		TUser u = user(session);
		List<TItem> l = new ArrayList<TItem>();
		for (TItem it : below(u, u.parentId, true)) {
			Object v = it.attributes.get(field);
			try {
				v = it.getClass().getField(field).get(it);
			} catch (ReflectiveOperationException e) {
			}
			if (v != null && v.toString().equals(value))
				l.add(it);
		}
		return l;
	}

	/**
	 * Commands sent to items (change-state=N, push.enable/disable, suspend.enable/disable,
	 * change-ccid, refresh-info, x=y) and the status of each item: its attributes, PushStatus,
	 * SuspendStatus and where its module was last seen (Latitude, Longitude, Radius, LocTime).
	 */
	public synchronized Map<String, Map<String, String>> queryItemsStatus(WsSession session, String[] itemIds, String query) {
		TUser u = user(session);
		Map<String, Map<String, String>> m = new HashMap<String, Map<String, String>>();
		String q = query == null ? "noop" : query;
		if (q.equals("change-ccid") && itemIds.length == 2 && item(u, itemIds[0]) instanceof TSimCard && item(u, itemIds[1]) instanceof TSimCard) {
			TSimCard from = (TSimCard) items.get(itemIds[0]), to = (TSimCard) items.get(itemIds[1]);
			String ccid = to.ccid;
			to.ccid = from.ccid;
			from.ccid = ccid;
			Map<String, String> st = new HashMap<String, String>();
			st.put("StatusText", "CCID " + to.ccid + " is now on " + to.name);
			m.put("Status", st);
		}
		for (String id : itemIds) {
			TItem it = item(u, id);
			if (q.startsWith("change-state=") && it instanceof TSimCard)
				((TSimCard) it).simState = Integer.parseInt(q.substring(13));
			else if (q.matches("(push|suspend)\\.(enable|disable)"))
				it.attributes.put("sa." + q.substring(0, q.indexOf('.')) + ".status", q.endsWith("enable") ? "1" : "0");
			else if (q.equals("refresh-info") && it instanceof TSimCard) {
				it.DBtimestamp = ((TSimCard) it).lastChecked = new Date();
				event(it.parentId, "tree", it.id);
			}
			else if (q.contains("="))
				it.attributes.put("sa.query." + q.substring(0, q.indexOf('=')), q.substring(q.indexOf('=') + 1));
			Map<String, String> st = new HashMap<String, String>(it.attributes);
			st.put("PushStatus", it.attributes.getOrDefault("sa.push.status", "0"));
			st.put("SuspendStatus", it.attributes.getOrDefault("sa.suspend.status", "0"));
			String mod = it instanceof TModule ? id : it instanceof TSimCard ? ((TSimCard) it).itemId : null;
			TDataFrame f = mod == null ? null : lastFrame(mod, true);
			if (f != null) {
				st.put("Latitude", String.valueOf(f.coordinates[1]));
				st.put("Longitude", String.valueOf(f.coordinates[0]));
				st.put("Radius", f.data.getOrDefault("GpsRadius", "0"));
				st.put("LocTime", String.valueOf(f.time.getTime()));
			}
			m.put(id, st);
		}
		if (!q.equals("noop"))
			log(u, itemIds.length > 0 ? itemIds[0] : null, "query " + q);
		return m;
	}

	// ---- frames

	public synchronized TDataFrame getFrame(WsSession session, String moduleId, String frameId) {
		item(user(session), moduleId);
		for (TDataFrame f : frames(moduleId, null, null, true))
			if (f.id.equals(frameId))
				return f;
		return null;
	}

	public synchronized List<TDataFrame> getFrameList(WsSession session, String moduleId, List<String> frameIds, boolean deleted, int flags) {
		item(user(session), moduleId);
		List<TDataFrame> l = new ArrayList<TDataFrame>();
		for (TDataFrame f : frames(moduleId, null, null, deleted))
			if (frameIds.contains(f.id))
				l.add(f);
		return l;
	}

	/** full: the frames' whole content, as the client always asks; deleted frames stay out (getFrameList gives them). */
	public synchronized List<TDataFrame> getFrames(WsSession session, String moduleId, Date from, Date to, int limit, boolean full,
			boolean chronological, TFrameFilter filter) {
		item(user(session), moduleId);
		return limit(frames(moduleId, from, to, false), limit, chronological);
	}

	public synchronized int getFrameCount(WsSession session, String moduleId, Date from, Date to, boolean full) {
		item(user(session), moduleId);
		return frames(moduleId, from, to, false).size();
	}

	private void markDeleted(WsSession session, String moduleId, String[] frameIds, Date from, Date to, boolean deleted) {
		TUser u = user(session);
		item(u, moduleId);
		List<String> ids = frameIds == null ? null : java.util.Arrays.asList(frameIds);
		for (TDataFrame f : frames(moduleId, from, to, true))
			if (ids == null || ids.contains(f.id))
				f.deleted = deleted;
		log(u, moduleId, deleted ? "deleteFrames" : "undeleteFrames");
		event(moduleId, "frame");
	}

	public synchronized void deleteFrames(WsSession session, String moduleId, String[] frameIds) {
		markDeleted(session, moduleId, frameIds, null, null, true);
	}

	public synchronized void undeleteFrames(WsSession session, String moduleId, String[] frameIds) {
		markDeleted(session, moduleId, frameIds, null, null, false);
	}

	public synchronized void deleteFramesRange(WsSession session, String moduleId, Date from, Date to, boolean media) {
		markDeleted(session, moduleId, null, from, to, true);
		if (media)
			deleteMediaFrames(session, moduleId, from, to, true, true);
	}

	public synchronized void undeleteFramesRange(WsSession session, String moduleId, Date from, Date to, boolean media) {
		markDeleted(session, moduleId, null, from, to, false);
	}

	public synchronized void destroyDeletedFrames(WsSession session, String moduleId) {
		item(user(session), moduleId);
		frames.getOrDefault(moduleId, new ArrayList<TDataFrame>()).removeIf(f -> f.deleted);
	}

	public synchronized void markFrame(WsSession session, String moduleId, String frameId, boolean mark) {
		TDataFrame f = getFrame(session, moduleId, frameId);
		if (f == null)
			throw fail(2, "No such frame: " + frameId);
		f.mark = mark;
	}

	public void importFrames(WsSession session, String moduleId, TDataFrame[] imported) {
		synchronized (this) {
			item(user(session), moduleId);
			for (TDataFrame f : imported) {
				f.id = null;
				f.moduleId = moduleId;
				storeFrame(f);
			}
		}
		event(moduleId, "frame");
	}

	/** The archive is a gzip'd JSON list of frames. */
	public void importEncryptedFrames(WsSession session, String moduleId, byte[] data) {
		try (Reader r = new InputStreamReader(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(data)), StandardCharsets.UTF_8)) {
			importFrames(session, moduleId, (TDataFrame[]) JsonRpcSerdes.deserializeType(TDataFrame[].class, new JSONParser().parse(r), null));
		} catch (TrackServiceException e) {
			throw e;
		} catch (Exception e) {
			throw fail(4, "Unreadable frame archive: " + e.getMessage());
		}
	}

	public synchronized String[][] getTable(WsSession session, String[] moduleIds, String[] fields, Date from, Date to, int limit, boolean full,
			boolean chronological, TFrameFilter filter) {
		List<String[]> rows = new ArrayList<String[]>();
		List<TModule> l = modules(user(session), moduleIds);
		for (int i = 0; i < l.size(); i++) {
			String[][] t = table(l.get(i), i + 1, fields, from, to, limit, full, chronological);
			// a module lists (its module fields) even without frames, as the fleet lists read it
			if (t.length == 0) {
				t = new String[1][fields.length];
				for (int c = 0; c < fields.length; c++)
					t[0][c] = cell(l.get(i), i + 1, null, fields[c]);
			}
			rows.addAll(java.util.Arrays.asList(t));
		}
		return rows.toArray(new String[rows.size()][]);
	}

	public synchronized Map<String, String[][]> getMultiTable(WsSession session, String[] moduleIds, String[] fields, Date from, Date to, int limit,
			boolean full, boolean chronological, TFrameFilter filter) {
		Map<String, String[][]> m = new HashMap<String, String[][]>();
		List<TModule> l = modules(user(session), moduleIds);
		for (int i = 0; i < l.size(); i++)
			m.put(l.get(i).id, table(l.get(i), i + 1, fields, from, to, limit, full, chronological));
		return m;
	}

	public synchronized List<TUsageGrid> getUsageData(WsSession session, int startMonth, int endMonth, String itemId, String mode) {
		List<TUsageGrid> l = new ArrayList<TUsageGrid>();
		Calendar c = Calendar.getInstance();
		for (TModule m : modules(user(session), itemId == null ? null : new String[] { itemId })) {
			Map<Integer, TUsageGrid> months = new HashMap<Integer, TUsageGrid>();
			for (TDataFrame f : frames(m.id, null, null, false)) {
				c.setTime(f.time);
				int code = c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
				if (code < startMonth || code > endMonth)
					continue;
				TUsageGrid g = months.computeIfAbsent(code, k -> new TUsageGrid());
				g.moduleId = m.id;
				g.moduleType = m.attributes.get("sa.info.type");
				g.monthCode = code;
				g.dailyCount[c.get(Calendar.DAY_OF_MONTH) - 1]++;
				g.count++;
			}
			l.addAll(months.values());
		}
		return l;
	}

	// ---- activity, alerts

	public synchronized ActivityInfo getModuleActivity(WsSession session, String moduleId) {
		TItem it = item(user(session), moduleId);
		return it instanceof TModule ? activity((TModule) it) : null;
	}

	public synchronized List<ActivityInfo> getRecentActivity(WsSession session, String itemId, int count) {
		return limit(activities(user(session), itemId, null), count, true);
	}

	public synchronized List<ActivityInfo> getActivitySince(WsSession session, String itemId, Date since) {
		return activities(user(session), itemId, since);
	}

	/** Modules silent for a day, SIM cards past a limit. */
	public synchronized List<TServiceAlert> getAlerts(WsSession session, String itemId) {
		TUser u = user(session);
		List<TServiceAlert> l = new ArrayList<TServiceAlert>();
		for (TItem it : below(u, itemId == null ? u.parentId : itemId, true)) {
			String alert = null;
			if (it instanceof TModule) {
				TDataFrame f = lastFrame(it.id, false);
				if (f == null || f.time.getTime() < System.currentTimeMillis() - 86400000L)
					alert = f == null ? "No data received" : "No data since " + f.time;
			} else if (it instanceof TSimCard) {
				TSimCard s = (TSimCard) it;
				for (int i = 0; i < s.usedUnits.length && alert == null; i++)
					if (s.limitUnits[i] > 0 && s.usedUnits[i] > s.limitUnits[i])
						alert = "Usage limit passed";
			}
			if (alert != null) {
				TServiceAlert a = new TServiceAlert();
				a.item = it;
				a.alert = alert;
				a.severity = 1;
				a.category = it instanceof TModule ? 2 : 1;
				l.add(a);
			}
		}
		return l;
	}

	// ---- documents

	public synchronized TDocument getDocument(WsSession session, String key) {
		sess(session);
		return documents.get(key);
	}

	public synchronized Map<String, TDocument> getDocuments(WsSession session, List<String> keys) {
		sess(session);
		Map<String, TDocument> m = new HashMap<String, TDocument>();
		for (String k : keys)
			if (documents.containsKey(k))
				m.put(k, documents.get(k));
		return m;
	}

	public synchronized List<String> getDocumentKeys(WsSession session) {
		sess(session);
		return new ArrayList<String>(documents.keySet());
	}

	public synchronized void addDocument(WsSession session, TDocument document) {
		log(user(session), null, "addDocument " + document.key);
		if (document.id == null)
			document.id = newId();
		document.DBtimestamp = new Date();
		documents.put(document.key, document);
	}

	/** By the document's id, as the client's document panel removes it. */
	public synchronized void removeDocument(WsSession session, String id) {
		log(user(session), null, "removeDocument " + id);
		documents.values().removeIf(d -> d.id.equals(id));
	}

	// ---- permissions, logs

	public synchronized List<PermissionDescription> getAllPermissions(WsSession session) {
		sess(session);
		return seed.permissions;
	}

	public synchronized PermissionsInfo[] getPermissionsGrid(WsSession session, String groupId) {
		TItem g = item(user(session), groupId);
		for (; g != null; g = items.get(g.parentId))
			if (seed.grids.containsKey(g.id))
				return seed.grids.get(g.id);
		return new PermissionsInfo[0];
	}

	public synchronized void setPermissionsGrid(WsSession session, String groupId, PermissionsInfo[] grid) {
		TUser u = user(session);
		item(u, groupId);
		seed.grids.put(groupId, grid);
		log(u, groupId, "setPermissionsGrid");
	}

	public synchronized PermissionsInfo getUserPermissions(WsSession session, String userId) {
		TItem it = item(user(session), userId);
		if (!(it instanceof TUser))
			throw fail(2, "Not a user: " + userId);
		return permissions((TUser) it);
	}

	public synchronized void setUserPermissions(WsSession session, String userId, PermissionsInfo permissions) {
		TUser u = user(session);
		TItem it = item(u, userId);
		if (!(it instanceof TUser))
			throw fail(2, "Not a user: " + userId);
		((TUser) it).level = permissions.level;
		((TUser) it).levelName = permissions((TUser) it).name;
		log(u, userId, "setUserPermissions");
	}

	public synchronized void unblockUser(WsSession session, String userId) {
		TItem it = item(user(session), userId);
		if (it instanceof TUser) {
			((TUser) it).failureCount = 0;
			((TUser) it).blockDate = null;
		}
	}

	public synchronized void logOperation(WsSession session, String operation, String details) {
		log(user(session), null, operation + (details != null ? ": " + details : ""));
	}

	public synchronized List<OperationLog> getOperationLog(WsSession session, int count) {
		TUser u = user(session);
		List<OperationLog> l = new ArrayList<OperationLog>();
		for (OperationLog o : operations)
			if (o.userAncestors.contains(u.parentId))
				l.add(o);
		return limit(l, count, false);
	}

	public synchronized List<OperationLog> getOperationLogRange(WsSession session, Date from, Date to) {
		List<OperationLog> l = new ArrayList<OperationLog>();
		for (OperationLog o : getOperationLog(session, 0))
			if (!o.DBtimestamp.before(from) && !o.DBtimestamp.after(to))
				l.add(o);
		return l;
	}

	public synchronized List<UserLog> getUserLog(WsSession session, int count) {
		TUser u = user(session);
		List<UserLog> l = new ArrayList<UserLog>();
		for (UserLog o : logins)
			if (visible(u, items.get(o.userId)))
				l.add(o);
		return limit(l, count, false);
	}

	public synchronized List<UserLog> getUserLogRange(WsSession session, Date from, Date to) {
		List<UserLog> l = new ArrayList<UserLog>();
		for (UserLog o : getUserLog(session, 0))
			if (!o.date.before(from) && !o.date.after(to))
				l.add(o);
		return l;
	}

	// ---- configurations, messages, tickets

	public synchronized TConfiguration getConfiguration(WsSession session, String configurationId) {
		sess(session);
		return configurationId == null ? null : configurations.get(configurationId);
	}

	public synchronized TConfiguration postConfiguration(WsSession session, String moduleId, Map<String, String> values) {
		TUser u = user(session);
		TModule m = (TModule) item(u, moduleId);
		TConfiguration c = new TConfiguration();
		c.id = newId();
		c.DBtimestamp = new Date();
		c.itemId = moduleId;
		c.content = values;
		c.issuerId = u.id;
		c.status = 'P';
		configurations.put(c.id, c);
		m.pendingConfigurationId = c.id;
		log(u, moduleId, "postConfiguration");
		return c;
	}

	public synchronized void cancelConfiguration(WsSession session, String moduleId) {
		TModule m = (TModule) item(user(session), moduleId);
		if (m.pendingConfigurationId != null)
			configurations.get(m.pendingConfigurationId).status = 'C';
		m.pendingConfigurationId = null;
	}

	public synchronized void postMessages(WsSession session, TMessage[] posted) {
		TUser u = user(session);
		for (TMessage msg : posted) {
			msg.id = newId();
			msg.source = u.id;
			msg.DBtimestamp = new Date();
			messages.add(msg);
			log(u, msg.target, "message " + msg.type);
		}
	}

	public synchronized TTicket updateTicket(WsSession session, TTicket ticket) {
		TUser u = user(session);
		if (ticket.id == null) {
			item(u, ticket.itemId);
			ticket.id = newId();
			ticket.code = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000L, 36).toUpperCase();
			ticket.status = 'A';
			ticket.issuerId = u.id;
			ticket.expiration = new Date(System.currentTimeMillis() + 7 * 86400000L);
			tickets.add(ticket);
			return ticket;
		}
		TTicket t = tickets.stream().filter(x -> x.id.equals(ticket.id)).findFirst().orElseThrow(() -> fail(2, "No such ticket"));
		if (ticket.status == 'D' && t.status == 'A') {
			TItem it = items.get(t.itemId);
			if ("MoveItem".equals(t.action)) {
				it.parentId = u.parentId;
				putItem(it);
			} else {
				TPlaceholder p = new TPlaceholder();
				p.placeholderType = "LentModule";
				p.linkedItemId = t.itemId;
				p.name = it.name;
				p.parentId = u.parentId;
				putItem(p);
			}
			event(u.parentId, "tree", t.itemId);
		}
		t.status = ticket.status;
		t.lastId = u.id;
		return t;
	}

	public synchronized TTicket fetchTicket(WsSession session, String code) {
		sess(session);
		for (TTicket t : tickets)
			if (t.code.equalsIgnoreCase(code) && t.status == 'A' && t.expiration.after(new Date()))
				return t;
		return null;
	}

	/** Ends a loan: the lent module's placeholders go away. */
	public synchronized boolean givebackItem(WsSession session, String itemId) {
		TUser u = user(session);
		boolean found = items.values().removeIf(x -> x instanceof TPlaceholder && itemId.equals(((TPlaceholder) x).linkedItemId)
				|| x instanceof TPlaceholder && x.id.equals(itemId) && visible(u, x));
		if (found)
			event(u.parentId, "tree", itemId);
		return found;
	}

	// ---- transfers, releases, credits

	public synchronized void newTransfer(WsSession session, String moduleId, TTransfer transfer) {
		TUser u = user(session);
		item(u, moduleId);
		transfer.id = newId();
		transfer.moduleId = moduleId;
		transfer.DBtimestamp = new Date();
		transfer.status = 'P';
		transfers.computeIfAbsent(moduleId, k -> new ArrayList<TTransfer>()).add(transfer);
		log(u, moduleId, "newTransfer " + transfer.file);
		event(moduleId, "transfer", transfer.id, String.valueOf(transfer.status), String.valueOf(transfer.progress));
	}

	public synchronized TTransfer getTransfer(WsSession session, String moduleId, String transferId) {
		for (TTransfer t : getTransferHistory(session, moduleId))
			if (t.id.equals(transferId))
				return t;
		throw fail(2, "No such transfer: " + transferId);
	}

	public synchronized List<TTransfer> getTransferHistory(WsSession session, String moduleId) {
		// no module ("" for the transfer tab with none selected): no transfer
		if (moduleId.isEmpty()) {
			sess(session);
			return new ArrayList<TTransfer>();
		}
		item(user(session), moduleId);
		return transfers.getOrDefault(moduleId, new ArrayList<TTransfer>());
	}

	public synchronized void updateTransfer(WsSession session, String moduleId, TTransfer transfer) {
		List<TTransfer> l = getTransferHistory(session, moduleId);
		l.replaceAll(t -> t.id.equals(transfer.id) ? transfer : t);
		event(moduleId, "transfer", transfer.id, String.valueOf(transfer.status), String.valueOf(transfer.progress));
	}

	public synchronized void abortTransfer(WsSession session, String moduleId, String transferId) {
		transfers.get(moduleId).remove(getTransfer(session, moduleId, transferId));
	}

	public synchronized List<TReleases> getReleases(WsSession session, String moduleId) {
		// no module (null for the tree, "" for the transfer tab with none selected): every release
		TItem it = moduleId == null || moduleId.isEmpty() ? null : item(user(session), moduleId);
		if (it == null)
			sess(session);
		List<TReleases> l = new ArrayList<TReleases>();
		for (TReleases r : seed.releases)
			if (it == null || r.ext == null || r.ext.equals(it.attributes.get("sa.info.type")))
				l.add(r);
		return l;
	}

	public synchronized List<TCreditUsage> getCreditUsage(WsSession session, String creditId, String itemId) {
		sess(session);
		List<TCreditUsage> l = new ArrayList<TCreditUsage>();
		for (TCreditUsage c : seed.creditUsage)
			if ((creditId == null || creditId.equals(c.creditId)) && (itemId == null || itemId.equals(c.simId)))
				l.add(c);
		return l;
	}

	/** A picture of the place asked for, while the user's group has views left. */
	public synchronized CountedResourcePayload getCountedResource(WsSession session, int type, String key, Map<String, String> params) {
		TUser u = user(session);
		CountedResourcePayload p = new CountedResourcePayload();
		for (TCountedResource r : seed.resources)
			if (r.resourceType == type && u.ancestors.contains(r.associatedItemId))
				p.resource = r;
		if (p.resource == null || p.resource.remainingCount <= 0) {
			p.status = 2;
			return p;
		}
		p.resource.remainingCount--;
		p.resource.lastAccess = new Date();
		p.data = new TDataBlock();
		p.data.base64 = true;
		p.data.mimeType = "image/png";
		p.data.content = Base64.getEncoder().encodeToString(picture(Integer.parseInt(params.getOrDefault("width", "256")),
				Integer.parseInt(params.getOrDefault("height", "256")), key + " " + params.get("latitude") + ", " + params.get("longitude"),
				"heading " + params.get("heading")));
		p.status = 1;
		return p;
	}

	// ---- media

	private List<TMediaFrame> media(String moduleId, Date from, Date to, int channel) {
		List<TMediaFrame> l = new ArrayList<TMediaFrame>();
		for (TMediaFrame f : media.getOrDefault(moduleId, new ArrayList<TMediaFrame>()))
			if ((channel < 0 || f.channel == channel) && (from == null || !f.DBtimestamp.before(from)) && (to == null || !f.DBtimestamp.after(to)))
				l.add(f);
		return l;
	}

	private static TMediaFrame copy(TMediaFrame f, boolean withContent) {
		if (f == null || withContent)
			return f;
		try {
			TMediaFrame c = (TMediaFrame) f.getCopy();
			c.content = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized List<TMediaFrame> getMediaFrames(WsSession session, String moduleId, Date from, Date to, int limit, boolean withContent,
			boolean chronological, int channel) {
		item(user(session), moduleId);
		List<TMediaFrame> l = limit(media(moduleId, from, to, channel), limit, chronological);
		l.replaceAll(f -> copy(f, withContent));
		return l;
	}

	public synchronized TMediaInfo getMediaInfo(WsSession session, String moduleId, Date date, boolean before, boolean withContent, int channel) {
		item(user(session), moduleId);
		List<TMediaFrame> l = media(moduleId, null, null, channel);
		TMediaInfo i = new TMediaInfo();
		if (l.isEmpty())
			return i;
		i.first = copy(l.get(0), withContent);
		i.last = copy(l.get(l.size() - 1), withContent);
		List<TMediaFrame> n = before ? media(moduleId, null, date, channel) : media(moduleId, date, null, channel);
		i.next = n.isEmpty() ? null : copy(before ? n.get(n.size() - 1) : n.get(0), withContent);
		return i;
	}

	public synchronized List<TMediaRange> getMediaRanges(WsSession session, String moduleId, Date start, long step, int slots, boolean fixedStep) {
		item(user(session), moduleId);
		List<TMediaRange> l = new ArrayList<TMediaRange>();
		for (int s = 0; s < slots; s++) {
			Date a = new Date(start.getTime() + s * step), b = new Date(start.getTime() + (s + 1) * step - 1);
			List<TMediaFrame> in = media(moduleId, a, b, -1);
			if (in.isEmpty())
				continue;
			TMediaRange r = new TMediaRange();
			r.slot = s;
			r.start = in.get(0).DBtimestamp;
			r.end = in.get(in.size() - 1).DBtimestamp;
			r.channel = in.get(0).channel;
			r.count = in.size();
			r.bosCount = (int) in.stream().filter(f -> f.beginOfStream).count();
			l.add(r);
		}
		return l;
	}

	public synchronized void deleteMediaFrames(WsSession session, String moduleId, Date from, Date to, boolean audio, boolean video) {
		item(user(session), moduleId);
		List<TMediaFrame> gone = media(moduleId, from, to, -1);
		media.getOrDefault(moduleId, new ArrayList<TMediaFrame>()).removeAll(gone);
	}

	// ---- places, layers, areas

	private LocationInfo nearest(double lat, double lon) {
		LocationInfo best = null;
		for (LocationInfo p : seed.places)
			if (best == null || Math.hypot(p.lat - lat, p.lon - lon) < Math.hypot(best.lat - lat, best.lon - lon))
				best = p;
		return best;
	}

	public synchronized List<LocationInfo> resolveLocationsWithFlags(WsSession session, List<LocationInfo> locations, int flags) {
		sess(session);
		for (LocationInfo l : locations) {
			LocationInfo p = nearest(l.lat, l.lon);
			l.city = p.city;
			l.zipcode = p.zipcode;
			l.region = p.region;
			l.country = p.country;
			l.street = p.street;
			l.address = p.address;
			l.precision = (int) (Math.hypot(p.lat - l.lat, p.lon - l.lon) * 111000);
		}
		return locations;
	}

	public synchronized List<LocationInfo> getGeocodedCandidates(WsSession session, LocationInfo q) {
		sess(session);
		List<LocationInfo> l = new ArrayList<LocationInfo>();
		for (LocationInfo p : seed.places)
			if ((q.city == null || p.city.toLowerCase().contains(q.city.toLowerCase()))
					&& (q.zipcode == null || q.zipcode.isEmpty() || q.zipcode.equals(p.zipcode))
					&& (q.street == null || q.street.isEmpty() || (p.street != null && p.street.toLowerCase().contains(q.street.toLowerCase()))))
				l.add(p);
		return l;
	}

	/** Keys layer/x/y/zoom name a map tile; the answer holds the layer's points inside it. */
	public synchronized Map<String, List<LocationLayerData>> getLayerTiles(WsSession session, String[] tiles) {
		sess(session);
		Map<String, List<LocationLayerData>> m = new HashMap<String, List<LocationLayerData>>();
		for (String key : tiles) {
			String[] k = key.split("/");
			double n = Math.pow(2, Integer.parseInt(k[3]));
			int x = Integer.parseInt(k[1]), y = Integer.parseInt(k[2]);
			List<LocationLayerData> l = new ArrayList<LocationLayerData>();
			for (LocationLayerData d : seed.layerData.getOrDefault(k[0], new ArrayList<LocationLayerData>()))
				if ((int) Math.floor((d.longitude + 180) / 360 * n) == x
						&& (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(d.latitude)) + 1 / Math.cos(Math.toRadians(d.latitude))) / Math.PI) / 2 * n) == y)
					l.add(d);
			m.put(key, l);
		}
		return m;
	}

	/**
	 * Areas are rows id, name, code, outline (POLYGON((lon lat, ...))). An areaId gives that
	 * area; else those whose outline's box comes within radius (degrees) of center (lat, lon, as
	 * the geofence builder sends the map's centre), at most limit of them, without the outline
	 * when search is set.
	 */
	public synchronized String[][] getAreas(WsSession session, String name, double[] center, double radius, int level, long areaId,
			boolean search, int limit) {
		sess(session);
		List<String[]> l = new ArrayList<String[]>();
		for (String[] a : seed.areas) {
			boolean ok;
			if (areaId > 0)
				ok = a[0].equals(String.valueOf(areaId));
			else if (name != null)
				ok = a[1].toLowerCase().contains(name.toLowerCase());
			else {
				// south, west, north, east; the outline's points are "lon lat"
				double[] box = { 90, 180, -90, -180 };
				for (String pt : a[3].replaceAll("[A-Z()]", "").split(",")) {
					String[] c = pt.trim().split(" ");
					double lon = Double.parseDouble(c[0]), lat = Double.parseDouble(c[1]);
					box = new double[] { Math.min(box[0], lat), Math.min(box[1], lon), Math.max(box[2], lat), Math.max(box[3], lon) };
				}
				ok = center != null && center[0] >= box[0] - radius && center[0] <= box[2] + radius && center[1] >= box[1] - radius
						&& center[1] <= box[3] + radius;
			}
			if (ok && (limit <= 0 || l.size() < limit))
				l.add(search ? new String[] { a[0], a[1], a[2] } : a);
		}
		return l.toArray(new String[l.size()][]);
	}
}
