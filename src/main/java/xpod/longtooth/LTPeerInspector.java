/*
 * Keeps three concurrent registries and sweeps them as a task that reschedules itself: peer
 * channels keyed by an id hash, and data sources and destinations keyed by stream id. Each run
 * ticks every peer, closes and removes sources whose checkTimeout returns false, and closes the
 * block buffer of each destination that is no longer alive before removing it. It then re-enqueues
 * itself through DataBlock.enqueueTask with argument 10.
 */
package xpod.longtooth;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LTPeerInspector implements Runnable 
{
	private ConcurrentHashMap<Integer, PeerChannel> peers = new ConcurrentHashMap<Integer, PeerChannel>();
	private ConcurrentHashMap<Integer, DataSource> dataSources = new ConcurrentHashMap<Integer, DataSource>();
	private ConcurrentHashMap<Integer, DataDestination> dataDestinations = new ConcurrentHashMap<Integer, DataDestination>();
	
	final void addDataSource(DataSource ds) {
		this.dataSources.put(ds.streamId, ds);
	}
	
	final DataSource findDataSource(int streamId) {
		return this.dataSources.get(streamId);
	}
	
	final void addDataDestination(DataDestination dd) {
		this.dataDestinations.put(dd.getStreamId(), dd);
	}
	
	final DataDestination findDataDestination(int streamId) {
		return this.dataDestinations.get(streamId);
	}
	
	/**
	 * Counts through the map's current iteration order, which ConcurrentHashMap does not keep
	 * stable across changes. Returns null when index is past the end.
	 */
	final DataDestination getDataDestinationByIndex(int index) {
		int i = 0;
		for (DataDestination dd : this.dataDestinations.values())
			if (i++ == index)
				return dd;
		return null;
	}
	
	final DataDestination removeDataDestination(int streamId) {
		return this.dataDestinations.remove(streamId);
	}
	
	public PeerChannel get(int nodeCode) {
		return this.peers.get(nodeCode);
	}
	
	/**
	 * Keys by the hash of the channel's id, so two ids with equal hash codes replace each other.
	 */
	public void put(PeerChannel peer) {
		this.peers.put(peer.getLtId().hashCode(), peer);
	}
	
	public PeerChannel remove(int nodeCode) {
		return this.peers.remove(nodeCode);
	}
	
	/**
	 * Sessions and nodes are matched to channels by reference, not by equals.
	 */
	public void refindInLan() {
		for(PeerChannel pc : this.peers.values()) {
			boolean inUse = false;
			for(DataSource ds : this.dataSources.values())
				if(ds.getSession() == pc) {
					inUse = true;
					break;
				}
			
			if(!inUse) {
				for(DataDestination dd : this.dataDestinations.values())
					if(dd.getNode() == pc) {
						inUse = true;
						break;
					}
			}
			
			// only peers still in use by a source or destination are flushed
			if(inUse)
				pc.requestFlush();
		}
	}
	
	public PeerChannel create(NodeAddress id, Endpoint local, Endpoint remote) {
		// Locking the map makes the lookup and insert atomic between concurrent create calls; put
		// and remove do not take this lock.
		synchronized(this.peers) {
			PeerChannel peer = this.peers.get(id.hashCode());
			if(peer == null) {
				peer = new PeerChannel(id, local, remote);
				this.peers.put(id.hashCode(), peer);
			}
			return peer;
		}
	}

	@Override
	public void run() {
		try {
			for(PeerChannel pc : this.peers.values())
				pc.tick();
			
			Iterator<Map.Entry<Integer, DataSource>> datasourceIterator = this.dataSources.entrySet().iterator();
			while(datasourceIterator.hasNext()) {
				Map.Entry<Integer, DataSource> pair = datasourceIterator.next();
				DataSource o = pair.getValue();
				if(!o.checkTimeout()) {
					o.close();
					datasourceIterator.remove();
					LongToothRuntime.logDebug(LTPeerInspector.class.getName(), "run", "Datasource removed %s", o);
				}
			}
			
			Iterator<Map.Entry<Integer, DataDestination>> dsIter = this.dataDestinations.entrySet().iterator();
			while(dsIter.hasNext()) {
				Map.Entry<Integer, DataDestination> pair = dsIter.next();
				DataDestination o = pair.getValue();
				if(!o.isAlive()) {
					o.closeBlockBuffer();
					dsIter.remove();
					LongToothRuntime.logDebug(LTPeerInspector.class.getName(), "run", "Datadestination removed %s", o);
				}
			}
				
		} catch(Throwable e) {
			e.printStackTrace();
		}
		DataBlock.enqueueTask(this, 10);
	}

}
