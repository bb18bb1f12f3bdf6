/*
 * Records the microphone and converts the result to MP3 in two stages. startRecording opens an 8
 * kHz, 16-bit mono AudioRecord and starts a thread running writeRawFile, which appends samples to
 * rawPath while the volatile isRecording flag stays true. stopRecordingAndConvertFile clears the
 * flag and joins that thread so the raw file is complete and closed. It then stops the recorder
 * and encodes the whole file into mp3Path in a single LAME pass. Calls go startRecording, then
 * stopRecordingAndConvertFile, then optionally cleanFile and close.
 */
package com.pro.game.tools;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * One recording session: the microphone is recorded as 16-bit mono PCM into rawPath on a thread of
 * its own, and on stop that raw file is encoded into mp3Path with LAME (jump3r).
 */
public class AudioRecorder2Mp3Util {
	// 8000Hz 单声道, 16 kbps 的 mp3, 适合语音
	private static final int SAMPLE_RATE = 8000;
	private static final int BIT_RATE = 16;
	/** cleanFile 的标志位: 1 删除 raw 文件, 2 删除 mp3 文件, 3 两者都删 */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	private final String rawPath;
	private final String mp3Path;
	private AudioRecord audioRecord = null;
	private Thread recordThread = null;
	/**
	 * Volatile so that the recording thread sees the stop request made on the caller's thread.
	 */
	private volatile boolean isRecording = false;

	/**
	 * @param context 未使用, 调用方传 null
	 */
	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path)
	{
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/**
	 * 开始录音, PCM 数据在录音线程中写入 raw 文件
	 */
	public void startRecording()
	{
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// bufferSize counts bytes, so bufferSize / 2 is the number of 16-bit samples per
				// read; a 640-byte minimum, for instance, gives 320 samples.
				writeRawFile(bufferSize / 2);
			}
		});
		recordThread.start();
	}

	private void writeRawFile(int samples)
	{
		short[] pcm = new short[samples];
		byte[] bytes = new byte[samples * 2];
		// FileOutputStream truncates any earlier file at rawPath, so each recording starts empty.
		try (OutputStream out = new FileOutputStream(rawPath))
		{
			while(isRecording)
			{
				// read returns the number of samples read or a negative error code; a negative
				// value skips both the copy loop and the write.
				int read = audioRecord.read(pcm, 0, samples);
				// raw 文件为小端 16 位 PCM
				for(int i = 0; i < read; i++)
				{
					// Low byte first: sample 0x1234 becomes the bytes 0x34 then 0x12.
					bytes[2 * i] = (byte) pcm[i];
					bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				if(read > 0)
				{
					out.write(bytes, 0, read * 2);
				}
			}
		}
		catch(IOException e)
		{
			System.out.println("UR 录音写入 raw 文件出错");
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音, 等录音线程写完 raw 文件后转换成 mp3
	 */
	public void stopRecordingAndConvertFile()
	{
		isRecording = false;
		try
		{
			// startRecording must have run, since it sets recordThread and audioRecord. Joining
			// here guarantees writeRawFile has closed rawPath before convertToMp3 reads it.
			recordThread.join();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		audioRecord.stop();
		try
		{
			convertToMp3();
		}
		catch(IOException e)
		{
			System.out.println("UR raw 转 mp3 出错");
			e.printStackTrace();
		}
	}

	private void convertToMp3() throws IOException
	{
		byte[] raw = Files.readAllBytes(new File(rawPath).toPath());
		// An odd trailing byte is dropped by the integer division.
		int samples = raw.length / 2;
		// LAME 的 int 输入取高 16 位
		int[] pcm = new int[samples];
		for(int i = 0; i < samples; i++)
		{
			// The high byte sign-extends and the low byte is masked to stay unsigned; the shift by
			// 16 puts the sample in the top half. For example, 0x34,0x12 gives 0x12340000 and
			// 0xFF,0xFF gives 0xFFFF0000.
			pcm[i] = ((raw[2 * i + 1] << 8) | (raw[2 * i] & 0xff)) << 16;
		}
		ID3Tag id3 = new ID3Tag();
		Lame lame = newLame(id3);
		LameGlobalFlags gf = lame.lame_init();
		gf.num_channels = 1;
		gf.in_samplerate = SAMPLE_RATE;
		gf.out_samplerate = SAMPLE_RATE;
		gf.mode = MPEGMode.MONO;
		gf.VBR = VbrMode.vbr_off;
		gf.brate = BIT_RATE;
		gf.quality = 5;
		id3.id3tag_init(gf);
		gf.write_id3tag_automatic = false;
		gf.findReplayGain = false;
		// A negative result means the parameters were rejected; the MP3 file is then never opened.
		if(lame.lame_init_params(gf) < 0)
		{
			throw new IOException("lame_init_params failed");
		}
		// The buffer holds 1.25 × samples + 7200 bytes, so one second (8000 samples) gets 17200
		// bytes; the flush below reuses the same buffer.
		byte[] mp3 = new byte[samples * 5 / 4 + 7200];
		try (OutputStream out = new FileOutputStream(mp3Path))
		{
			// The whole recording is encoded in one call, with the same array passed for both
			// channel arguments.
			int encoded = lame.lame_encode_buffer_int(gf, pcm, pcm, samples, mp3, 0, mp3.length);
			if(encoded < 0)
			{
				throw new IOException("lame_encode_buffer_int failed: " + encoded);
			}
			out.write(mp3, 0, encoded);
			// The flush emits the frames still held inside the encoder; it writes from offset 0
			// again because the earlier bytes are already on disk.
			encoded = lame.lame_encode_flush(gf, mp3, 0, mp3.length);
			if(encoded > 0)
			{
				out.write(mp3, 0, encoded);
			}
		}
		finally
		{
			// The encoder is closed even when encoding throws.
			lame.lame_close(gf);
		}
	}

	// jump3r 的各个模块需要手动互相关联
	private static Lame newLame(ID3Tag id3)
	{
		// Every module is created fresh on each call, so conversions share no encoder state; qupvt
		// is given lame.enc.psy, taken from the Lame built here.
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);
		return lame;
	}

	/**
	 * @param flag 标志位: RAW 删除 raw 文件, MP3 删除 mp3 文件
	 */
	public void cleanFile(int flag)
	{
		// Each bit is tested on its own, so 3 (RAW | MP3) deletes both files and 0 deletes
		// neither; the result of delete is ignored, so a missing file is not reported.
		if((flag & RAW) != 0)
		{
			new File(rawPath).delete();
		}
		if((flag & MP3) != 0)
		{
			new File(mp3Path).delete();
		}
	}

	/**
	 * 释放录音器
	 */
	public void close()
	{
		// The null check makes close a no-op when no recording was started or when close has
		// already run.
		if(audioRecord != null)
		{
			audioRecord.release();
			audioRecord = null;
		}
	}
}
