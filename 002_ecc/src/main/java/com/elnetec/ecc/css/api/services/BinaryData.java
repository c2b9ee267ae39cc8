/*
 * Holds binary content as a queue of byte arrays in one of two modes: separately added blocks that
 * keep their boundaries, or one contiguous buffer set by setBytes that is cut into fixed-size
 * blocks on request. numBytes tracks the total length across all blocks, and getBytes joins the
 * blocks when more than one is stored.
 */
package com.elnetec.ecc.css.api.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class BinaryData {
	/**
	 * Read-only list view that copies one blockSize slice on each get. For example, 10 bytes with
	 * blockSize 4 gives size 3 and blocks of 4, 4 and 2 bytes. blockSize must be positive.
	 */
	private class FixedLengthBlocks
		extends AbstractList<byte[]>
	{
		FixedLengthBlocks(byte[] bytes, int blockSize) { this.bytes = bytes; this.blockSize = blockSize; }
		@Override
		public byte[] get(int index) {
			int start = index * blockSize;
			int end = Math.min(start+blockSize, bytes.length);
			return Arrays.copyOfRange(bytes, start, end);
		}
		@Override
		public int size() {
			boolean hasFinalBlock = (bytes.length % blockSize > 0);
			return (bytes.length / blockSize) + (hasFinalBlock?1:0);
		}
		
		private byte[] bytes;
		private int blockSize;
	}
	
	public int getNumBytes() {
		return numBytes;
	}

	/**
	 * Switches to contiguous mode and drops all earlier blocks. A null array throws
	 * NullPointerException after the reset has already happened.
	 */
	public void setBytes(byte[] bytes) {
		hasIndividualBlocks = false;
		binaryBlocks = null;
		numBytes = 0;
		internalAddBlock(bytes);
	}
	
	/**
	 * The copy shares the same block arrays by reference; their contents are not cloned.
	 */
	public BinaryData copy() {
		BinaryData copy = new BinaryData();
		if (binaryBlocks != null) {
			for (byte[] blk : binaryBlocks)
				copy.internalAddBlock(blk);
		}
		copy.hasIndividualBlocks = hasIndividualBlocks;
		copy.numBytes = numBytes;
		return copy;
	}
	
	public byte[] getBytes() {
		byte[] bytes = null;
		if (binaryBlocks == null || binaryBlocks.isEmpty()) {
			// NOOP
		} else if (binaryBlocks.size() > 1) {
			ByteArrayOutputStream blocks = new ByteArrayOutputStream();
			for (byte[] block : binaryBlocks) {
				try {
					blocks.write(block);
				} catch (IOException ex) {
					// NOOP 
				};
			}		
			bytes = blocks.toByteArray();
		} else {
			// Returns the single stored array itself, so changes to it also change this object's
			// data.
			bytes = binaryBlocks.getFirst();
		}
		return bytes;
	}
	
	/**
	 * Leaves the mode flag unchanged, so blocks added after setBytes are joined and re-split by
	 * getBlocks(int).
	 */
	public void addBlocks(List<byte[]> blocks) {
		for (byte[] block : blocks)
			internalAddBlock(block);
	}
	
	private Deque<byte[]> maybeAllocBlocks() {
		if (binaryBlocks == null) {
			binaryBlocks = new ArrayDeque<byte[]>();
		}
		return binaryBlocks;
	}
	
	public Iterable<byte[]> getBlocks(int blockSize) {
		if (hasIndividualBlocks)
			return binaryBlocks;
		return (Iterable<byte[]>)new FixedLengthBlocks(getBytes(), blockSize);
	}
	
	public Deque<byte[]> getBlocks() {
		return binaryBlocks;
	}
	
	public void addBlock(byte[] block) {
		hasIndividualBlocks = true;
		internalAddBlock(block);
	}
	
	private void internalAddBlock(byte[] block) {
		maybeAllocBlocks();
		numBytes += block.length;
		binaryBlocks.offerLast(block);
	}
	
	/**
	 * True once any block has been stored, even an empty array.
	 */
	public boolean hasData() {
		if (binaryBlocks != null) return true;
		return false;
	}
	
	private Deque<byte[]> binaryBlocks;
	private int numBytes;
	private boolean hasIndividualBlocks = true;
}
