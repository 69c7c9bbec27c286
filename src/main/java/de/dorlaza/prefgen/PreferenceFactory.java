package de.dorlaza.prefgen;

import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects extra leaf factories, then builds a preference tree from an object's getters.
 */
public class PreferenceFactory
{
	private final PreferenceActivity context;
	private List<ILeafFactory> leafs = new LinkedList<ILeafFactory>();
	private final INameMapping nameMapping;
	private PreferenceFactoryWrapper wrapper;

	public PreferenceFactory(PreferenceActivity context, INameMapping nameMapping)
	{
		super();
		this.context = context;
		this.nameMapping = nameMapping;
	}
	
	public void addLeaf(ILeafFactory leaf)
	{
		leafs.add(leaf);
	}

	/**
	 * Each call builds a fresh wrapper that shares this factory's leaf list, so the leaves added
	 * with addLeaf are consulted for every getter.
	 */
	public PreferenceScreen generate(Object object, PreferenceScreen createPreferenceScreen)
	{
		wrapper = new PreferenceFactoryWrapper(context, nameMapping, leafs);
		return wrapper.generate(object, createPreferenceScreen);
	}
}
