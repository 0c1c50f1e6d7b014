package org.fenrenex.android.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.game.model.GameModel;

/**
 * This class is used for keeping list of models for the game.
 */
public class ModelList {
	/**
	 * 	The maximum memory the model list will occupy.
	 */
	private static final int MAX_MEMORY_SIZE = 2 * 1024 * 1024;
	
	/**
	 * List of serialized models.
	 */
	private final List<byte[]> modelData = new ArrayList<byte[]>();
	
	/**
	 * List of actual game model objects. Filled lazily when a model is
	 * requested.
	 */
	private final List<GameModel> models = new ArrayList<GameModel>();
	
	/**
	 * Total amount of memory used by {@link #modelData}.
	 */
	private int memoryTotal;
	
	/** 
	 * Adds the model to internal structure. If needed, the old 
	 * model will be also deleted.
	 */
	public void captureModel(GameModel model) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream zos = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(zos);
			oos.writeObject(model);
			oos.close();
			byte[] data = bos.toByteArray();
			modelData.add(data);
			// memoryTotal counts compressed bytes only, not the decoded objects cached in models.
			memoryTotal += data.length;
			models.add(null);
			
			// Now remove old stuff if more than memory limit
			while (memoryTotal > MAX_MEMORY_SIZE) {
				models.remove(0);
				byte[] toRemove = modelData.remove(0);
				if (toRemove != null)
					memoryTotal -= toRemove.length;
			}
			
		} catch (IOException e) {
			// Should not happen
			System.err.println("Could not capture model: "+e.getMessage());
		}
	}
	
	/**
	 * Removes all models from the list.
	 */
	public void clear() {
		if (FenreNexConfig.isDevelop() || FenreNexConfig.isTest())
			System.err.println("TOTAL MEMORY IN MODEL LIST: "+memoryTotal);
		
		models.clear();
		modelData.clear();
		memoryTotal = 0;
	}
	
	public int size() {
		// The count is the number of captured models, whether or not they have been decoded.
		return models.size();
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public GameModel get(int index) {
		GameModel model = models.get(index);
		// A null entry means the model has not been decoded yet. The first get deserializes it and
		// caches the object. It then drops the compressed bytes, so later calls return the same
		// instance.
		if (model == null) {
            try {
            	byte[] data = modelData.get(index);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				GZIPInputStream zis = new GZIPInputStream(bis);
				
				ObjectInputStream ois = new ObjectInputStream(zis);
				model = (GameModel) ois.readObject();
				models.set(index, model);
				modelData.set(index, null);
				memoryTotal -= data.length;
				
			} catch (IOException e) {
				// Should not happen
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				// Should not happen
				throw new RuntimeException(e);
			}
		}
		return  model;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ModelList[")
			.append("count=").append(modelData.size())
			.append(", memory=").append(memoryTotal)
			.append("]");
		return sb.toString();
	}
}
