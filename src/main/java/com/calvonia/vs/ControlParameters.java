/*
 * Value object grouping a model set name, an output directory, an input image path, a _min_kp
 * count and a _correlation value.
 */
package com.calvonia.vs;

public class ControlParameters
{
	public ControlParameters(String model, String out_dir, String in_img, int min_kp, double cor)
	{
		_modelset = model;
		_out_dir = out_dir;
		_in_image = in_img;
		_min_kp = min_kp;
		_correlation = cor;
	}

	/**
	 * Copies each field; the String references are shared, and Strings cannot change.
	 */
	public ControlParameters(ControlParameters copy)
	{
		_modelset = copy._modelset;
		_out_dir = copy._out_dir;
		_in_image = copy._in_image;
		_min_kp = copy._min_kp;
		_correlation = copy._correlation;
	}

	protected String _modelset;
	protected String _out_dir;
	protected String _in_image;
	protected int _min_kp = 4;
	protected double _correlation = 0.5;
}
