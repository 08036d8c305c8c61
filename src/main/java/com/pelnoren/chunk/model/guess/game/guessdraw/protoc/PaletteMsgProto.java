package com.pelnoren.chunk.model.guess.game.guessdraw.protoc;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class PaletteMsgProto {
    private static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable;
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_com_pelnoren_party_PaletteBuf_descriptor;
    private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

    private PaletteMsgProto() {
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
        registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
    }

    public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public interface PaletteBufOrBuilder extends
            com.google.protobuf.MessageOrBuilder {

        int getAc();

        com.google.protobuf.ByteString getData();
    }

    public static final class PaletteBuf extends com.google.protobuf.GeneratedMessageV3 implements PaletteBufOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int AC_FIELD_NUMBER = 1;
        private int ac_;
        public static final int DATA_FIELD_NUMBER = 2;
        private com.google.protobuf.ByteString data_;
        private byte memoizedIsInitialized = -1;

        private PaletteBuf(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PaletteBuf() {
            data_ = com.google.protobuf.ByteString.EMPTY;
        }

        private PaletteBuf(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.ac_ = input.readUInt32();
                            break;
                        case 18:
                            this.data_ = input.readBytes();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
            return PaletteMsgProto.internal_static_com_pelnoren_party_PaletteBuf_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return PaletteMsgProto.internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(PaletteBuf.class, Builder.class);
        }

        public int getAc() {
            return this.ac_;
        }

        public com.google.protobuf.ByteString getData() {
            return this.data_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            if (this.ac_ != 0) {
                output.writeUInt32(1, this.ac_);
            }

            if (!this.data_.isEmpty()) {
                output.writeBytes(2, this.data_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.ac_ != 0) {
                    size += com.google.protobuf.CodedOutputStream.computeUInt32Size(1, this.ac_);
                }

                if (!this.data_.isEmpty()) {
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(2, this.data_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof PaletteBuf)) {
                return super.equals(obj);
            } else {
                PaletteBuf other = (PaletteBuf) obj;
                boolean result = true;
                result = result && this.getAc() == other.getAc();
                result = result && this.getData().equals(other.getData());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getAc();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getData().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static PaletteBuf parseFrom(java.nio.ByteBuffer data) throws com.google.protobuf.InvalidProtocolBufferException {
            return (PaletteBuf) PARSER.parseFrom(data);
        }

        public static PaletteBuf parseFrom(java.nio.ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return (PaletteBuf) PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteBuf parseFrom(com.google.protobuf.ByteString data) throws com.google.protobuf.InvalidProtocolBufferException {
            return (PaletteBuf) PARSER.parseFrom(data);
        }

        public static PaletteBuf parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return (PaletteBuf) PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteBuf parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
            return (PaletteBuf) PARSER.parseFrom(data);
        }

        public static PaletteBuf parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return (PaletteBuf) PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteBuf parseFrom(InputStream input) throws IOException {
            return (PaletteBuf) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteBuf parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PaletteBuf) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteBuf parseDelimitedFrom(InputStream input) throws IOException {
            return (PaletteBuf) com.google.protobuf.GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PaletteBuf parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PaletteBuf) com.google.protobuf.GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteBuf parseFrom(com.google.protobuf.CodedInputStream input) throws IOException {
            return (PaletteBuf) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteBuf parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PaletteBuf) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public PaletteBuf.Builder newBuilderForType() {
            return newBuilder();
        }

        public static PaletteBuf.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static PaletteBuf.Builder newBuilder(PaletteBuf prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public PaletteBuf.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new PaletteBuf.Builder() : (new PaletteBuf.Builder()).mergeFrom(this);
        }

        protected PaletteBuf.Builder newBuilderForType(BuilderParent parent) {
            PaletteBuf.Builder builder = new PaletteBuf.Builder(parent);
            return builder;
        }

        public static PaletteBuf getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<PaletteBuf> parser() {
            return PARSER;
        }

        public Parser<PaletteBuf> getParserForType() {
            return PARSER;
        }

        public PaletteBuf getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }


        public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<PaletteBuf.Builder> implements PaletteBufOrBuilder {
            private int ac_;
            private com.google.protobuf.ByteString data_;

            public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
                return PaletteMsgProto.internal_static_com_pelnoren_party_PaletteBuf_descriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return PaletteMsgProto.internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(PaletteBuf.class, PaletteBuf.Builder.class);
            }

            private Builder() {
                this.data_ = com.google.protobuf.ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.data_ = com.google.protobuf.ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (alwaysUseFieldBuilders) {
                }

            }

            public PaletteBuf.Builder clear() {
                super.clear();
                this.ac_ = 0;
                this.data_ = com.google.protobuf.ByteString.EMPTY;
                return this;
            }

            public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
                return PaletteMsgProto.internal_static_com_pelnoren_party_PaletteBuf_descriptor;
            }

            public PaletteBuf getDefaultInstanceForType() {
                return PaletteMsgProto.PaletteBuf.getDefaultInstance();
            }

            public PaletteBuf build() {
                PaletteMsgProto.PaletteBuf result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public PaletteBuf buildPartial() {
                PaletteMsgProto.PaletteBuf result = new PaletteMsgProto.PaletteBuf(this);
                result.ac_ = this.ac_;
                result.data_ = this.data_;
                this.onBuilt();
                return result;
            }

            public PaletteBuf.Builder clone() {
                return (PaletteBuf.Builder) super.clone();
            }

            public PaletteBuf.Builder setField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
                return (PaletteBuf.Builder) super.setField(field, value);
            }

            public PaletteBuf.Builder clearField(com.google.protobuf.Descriptors.FieldDescriptor field) {
                return (PaletteBuf.Builder) super.clearField(field);
            }

            public PaletteBuf.Builder clearOneof(com.google.protobuf.Descriptors.OneofDescriptor oneof) {
                return (PaletteBuf.Builder) super.clearOneof(oneof);
            }

            public PaletteBuf.Builder setRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
                return (PaletteBuf.Builder) super.setRepeatedField(field, index, value);
            }

            public PaletteBuf.Builder addRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
                return (PaletteBuf.Builder) super.addRepeatedField(field, value);
            }

            public PaletteBuf.Builder mergeFrom(Message other) {
                if (other instanceof PaletteMsgProto.PaletteBuf) {
                    return this.mergeFrom((PaletteMsgProto.PaletteBuf) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public PaletteBuf.Builder mergeFrom(PaletteMsgProto.PaletteBuf other) {
                if (other == PaletteMsgProto.PaletteBuf.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getAc() != 0) {
                        this.setAc(other.getAc());
                    }

                    if (other.getData() != com.google.protobuf.ByteString.EMPTY) {
                        this.setData(other.getData());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public PaletteBuf.Builder mergeFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                PaletteMsgProto.PaletteBuf parsedMessage = null;

                try {
                    parsedMessage = (PaletteMsgProto.PaletteBuf) PaletteMsgProto.PaletteBuf.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PaletteMsgProto.PaletteBuf) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public int getAc() {
                return this.ac_;
            }

            public PaletteBuf.Builder setAc(int value) {
                this.ac_ = value;
                this.onChanged();
                return this;
            }

            public PaletteBuf.Builder clearAc() {
                this.ac_ = 0;
                this.onChanged();
                return this;
            }

            public com.google.protobuf.ByteString getData() {
                return this.data_;
            }

            public PaletteBuf.Builder setData(com.google.protobuf.ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.data_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public PaletteBuf.Builder clearData() {
                this.data_ = PaletteMsgProto.PaletteBuf.getDefaultInstance().getData();
                this.onChanged();
                return this;
            }

            public final PaletteBuf.Builder setUnknownFields(final com.google.protobuf.UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final PaletteBuf.Builder mergeUnknownFields(final com.google.protobuf.UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }




        private static final com.google.protobuf.Parser<PaletteBuf> PARSER;
        private static final PaletteBuf DEFAULT_INSTANCE;

        protected Object newInstance(UnusedPrivateParameter unused) {
            return new PaletteMsgProto.PaletteBuf();
        }

        public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        static {
            PARSER = new com.google.protobuf.AbstractParser<PaletteMsgProto.PaletteBuf>() {
                public PaletteMsgProto.PaletteBuf parsePartialFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
                    return new PaletteMsgProto.PaletteBuf(input, extensionRegistry);
                }
            };
            DEFAULT_INSTANCE = new PaletteMsgProto.PaletteBuf();
        }
    }

    static {
        descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0013PaletteMsgBuf.proto\u0012\u0012com.haochang.party\"&\n\nPaletteBuf\u0012\n\n\u0002ac\u0018\u0001 \u0001(\r\u0012\f\n\u0004data\u0018\u0002 \u0001(\fB'\n\u0012com.haochang.chunkB\u000fPaletteMsgProtoP\0b\u0006proto3"}, new com.google.protobuf.Descriptors.FileDescriptor[0]);
        internal_static_com_pelnoren_party_PaletteBuf_descriptor = (com.google.protobuf.Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable = new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_PaletteBuf_descriptor, new String[]{"Ac", "Data"});
    }
}
